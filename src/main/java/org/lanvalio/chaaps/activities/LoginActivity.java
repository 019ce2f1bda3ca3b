/*
 * Shows a login form when the application reports no logged-in user. Otherwise it forwards
 * straight to the main screen and sets the screen-lock flag. On non-live builds a radio group
 * picks the backend: each choice writes an API base URL and a forgot-password base URL to
 * preferences, and on start the stored API URL is matched back to recheck the right button. A
 * login attempt checks the password length and sends the credentials, time zone and push id
 * through UserService. The reply comes back to confirmLogin, which either copies the user's
 * profile, role flags and tokens into preferences and opens the main screen, or resets the button
 * and shows a message.
 */
package org.lanvalio.chaaps.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.dd.processbutton.iml.ActionProcessButton;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.communication.gcm.NotificationHelper;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.AppPrefs;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.ColorUtil;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends FragmentActivity {

    /**
     * Intent extra key used to prefill the username field; when the extra is absent,
     * getStringExtra returns null and the field shows empty text.
     */
    private static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
    /**
     * Bound to this activity; used to look up views by id and to set their visibility and text
     * colour.
     */
    private AQuery mAQuery;
    //Server selection
    private RadioGroup mServerOptionRadioGroup;
    // Values for name and password at the time of the login attempt.
    private String mUsername;
    /**
     * Both values are captured at each attemptLogin; mUsername is later saved as the chat user
     * name on success.
     */
    private String mPassword;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView forgetPasswordTextView;
    private ActionProcessButton btnSignIn;
    /**
     * Same object as this; passed to Util.toggleServerConfigurations before each login request.
     */
    private Context context;

    /**
     * Branches once on login state. The layout is inflated and the view fields are assigned only
     * in the not-logged-in branch, so in the other branch every view field stays null and the
     * activity finishes right after starting the main screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutUtil.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        mAQuery = new AQuery(this);
        context = this;
        LayoutUtil.setStatusBarColor(this);

        if (DocToMeApplication.isNotLoggedIn()) {
            setContentView(R.layout.activity_login);

            // Set up the login form.
            mUsername = getIntent().getStringExtra(EXTRA_EMAIL);
            mEmailView = findViewById(R.id.loginUsername);
            mEmailView.setText(mUsername);

            forgetPasswordTextView = findViewById(R.id.tvForgetPassword);

            mPasswordView = findViewById(R.id.loginPassword);
            btnSignIn = findViewById(R.id.loginSignInButton);
            // Done, Go or IME_NULL (a hardware Enter) submit the form, but only while the button
            // is clickable; attemptLogin clears that while a request is in flight. The event is
            // consumed whether or not a login starts.
            mPasswordView
                    .setOnEditorActionListener((textView, id, keyEvent) -> {
                        if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO
                                || id == EditorInfo.IME_NULL) {
                            if (btnSignIn.isClickable()) {
                                attemptLogin();
                            }
                            return true;
                        }
                        return false;
                    });
            if (!DocToMeApplication.prefs.getGcmid().isEmpty())
                btnSignIn.setEnabled(true);
            btnSignIn.setEnabled(true);

            btnSignIn.setOnClickListener(view -> attemptLogin());

            // The group must be fetched before enableDisableServerOptions, which reads it and
            // attaches its listener.
            mServerOptionRadioGroup = (RadioGroup) mAQuery.id(R.id.serverToggleRadioGroup).getView();
            forgetPasswordTextView.setOnClickListener(view -> openForgetPasswordUrl());
            // Live builds hide the server picker entirely; every other build shows it and restores
            // the saved choice.
            if (BuildUtil.isLive()) {
                enableDisableServerOptions(true);
            } else {
                enableDisableServerOptions(false);
            }

            Util.setRightReserve(mAQuery);

        } else {
            // User logged in, so go to home
            startActivity(new Intent(this, MainActivity.class));
            DocToMeApplication.prefs.setScreenLocked(true);
            finish();
        }
    }

    /**
     * For the non-live case the listener is removed first, so the check() calls inside
     * populateServerOptionView don't run the handler while the saved server is restored. The
     * listener is then attached and the colours are refreshed for whatever is now checked. Inside
     * the handler, each setter checks the already-checked id again, and RadioGroup returns early
     * for that, so there is no loop.
     */
    private void enableDisableServerOptions(boolean isLiveServer) {
        mAQuery.id(R.id.serverOptionParentLayout).visible();
        if (isLiveServer) {
            mAQuery.id(R.id.serverOptionParentLayout).gone();
        } else {
            mServerOptionRadioGroup.setOnCheckedChangeListener(null);
            populateServerOptionView();
            mServerOptionRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                if (checkedId == R.id.development) {
                    setDev();
                } else if (checkedId == R.id.rb_pre_pod) {
                    setPreProduction();
                } else if (checkedId == R.id.staging) {
                    setStag();
                } else if (checkedId == R.id.live) {
                    setLive();
                } else if (checkedId == R.id.qa) {
                    setQA();
                } else if (checkedId == R.id.devAlpha) {
                    setDevAlpha();
                } else if (checkedId == R.id.devBravo) {
                    setDevBravo();
                } else if (checkedId == R.id.devCharlie) {
                    setDevCharlie();
                } else if (checkedId == R.id.devDelta) {
                    setDevDelta();
                } else if (checkedId == R.id.devEcho) {
                    setDevEcho();
                } else if (checkedId == R.id.devMix) {
                    setDevMix();
                }
                // Recolours after the preferences are written, so the highlight always follows the
                // latest pick.
                updateColorsOnSelection(checkedId);
            });
            updateColorsOnSelection(mServerOptionRadioGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * Resets all eleven server buttons to the default colour, then paints only the checked one
     * with the highlight colour.
     */
    private void updateColorsOnSelection(int checkedId) {
        setTextColor(R.id.development, R.id.rb_pre_pod, R.id.staging, R.id.live, R.id.qa, R.id.devAlpha, R.id.devBravo, R.id.devCharlie, R.id.devDelta, R.id.devEcho, R.id.devMix);
        mAQuery.id(checkedId).textColor(ContextCompat.getColor(this, R.color.screen_gradient_end));
    }

    /**
     * Applies one colour, read once before the loop, to every id passed in.
     */
    private void setTextColor(int... rids) {
        final int wColor = ColorUtil.getWColor(this);
        for (final int rid : rids) {
            mAQuery.id(rid).textColor(wColor);
        }
    }

    /**
     * Each setter from here on has the same form: it checks its own radio button, then stores the
     * matching API base URL and forgot-password base URL in preferences for later reads.
     */
    private void setLive() {
        mServerOptionRadioGroup.check(R.id.live);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
    }

    private void setStag() {
        mServerOptionRadioGroup.check(R.id.staging);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
    }

    private void setPreProduction() {
        mServerOptionRadioGroup.check(R.id.rb_pre_pod);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-preprod"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-prepod"));
    }

    private void setDev() {
        mServerOptionRadioGroup.check(R.id.development);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
    }

    private void setQA() {
        mServerOptionRadioGroup.check(R.id.qa);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-qa"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-qa"));
    }

    private void setDevAlpha() {
        mServerOptionRadioGroup.check(R.id.devAlpha);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-alpha"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-alpha"));
    }

    private void setDevBravo() {
        mServerOptionRadioGroup.check(R.id.devBravo);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-bravo"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-bravo"));
    }

    private void setDevCharlie() {
        mServerOptionRadioGroup.check(R.id.devCharlie);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-charlie"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-charlie"));
    }

    private void setDevDelta() {
        mServerOptionRadioGroup.check(R.id.devDelta);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-delta"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-delta"));
    }

    private void setDevEcho() {
        mServerOptionRadioGroup.check(R.id.devEcho);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-echo"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-echo"));
    }

    private void setDevMix() {
        mServerOptionRadioGroup.check(R.id.devMix);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-mix"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-mix"));
    }

    /**
     * Order matters because contains() matches substrings. For example, "api" occurs in every API
     * URL, so it is tested last: a stored URL containing "api-qa" reaches setQA rather than
     * setLive. An empty URL falls back to dev2. A URL that matches none of the tests leaves the
     * group and the preferences unchanged.
     */
    private void populateServerOptionView() {
        String baseUrl = DocToMeApplication.prefs.getBaseUrl();
        if (baseUrl.isEmpty()) {
            setDev();
        } else if (baseUrl.contains("api-alpha")) {
            setDevAlpha();
        } else if (baseUrl.contains("api-bravo")) {
            setDevBravo();
        } else if (baseUrl.contains("api-charlie")) {
            setDevCharlie();
        } else if (baseUrl.contains("api-delta")) {
            setDevDelta();
        } else if (baseUrl.contains("api-echo")) {
            setDevEcho();
        } else if (baseUrl.contains("api-mix")) {
            setDevMix();
        } else if (baseUrl.contains("api-dev2")) {
            setDev();
        } else if (baseUrl.contains("api-staging")) {
            setStag();
        } else if (baseUrl.contains("api-qa")) {
            setQA();
        } else if (baseUrl.contains("api-preprod")) {
            setPreProduction();
        } else if (baseUrl.contains("api")) {
            setLive();
        }
    }

    /**
     * If no forgot-password base is stored yet, the dev2 one is saved first, so
     * Urls.getForgetPasswordUrl has a base to build from.
     */
    private void openForgetPasswordUrl() {
        if (DocToMeApplication.prefs.getForgetPasswordBaseUrl().isEmpty()) {
            DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
        }
        // The app name query part is appended only when Util.isNotPatApp returns true; otherwise
        // the URL is used as built.
        String defaultURL = Urls.getForgetPasswordUrl() + (Util.isNotPatApp(this) ? "app_name=" + "android_patient_" + Util.getAppName(this) : "");
        // If no activity can handle the view intent, startActivity throws; the exception is
        // logged, and the screen stays as it was.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(defaultURL));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Public entry point for both the button and the keyboard action. It validates the input,
     * switches the server configuration, then sends the request and disables resubmission until
     * the reply arrives.
     */
    public void attemptLogin() {
        // Store values at the time of the login attempt.
        mUsername = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        // Only the password is checked: "abc1234" has 7 characters, so it stops here with a toast
        // and an idle button. The username is sent as typed, even when empty.
        if (mPassword.length() < 8) {
            btnSignIn.setProgress(0);
            BaseFragment.showToast(this, "Password must be at least 8 characters");
            return;
        }
        // On saving username and password settings save that server Urls as well
        Util.toggleServerConfigurations(context);
        Util.toggleServerConfigsByUser(mUsername);

        KeyBoardUtil.hideKeyboard(mPasswordView);
        // Progress 50 marks the request as sent. Clearing clickable blocks a second submission
        // from the button and from the keyboard listener, which checks isClickable.
        btnSignIn.setProgress(50);
        btnSignIn.setClickable(false);
        UserService service = new UserService(this);
        // The callback is given this activity and the string "confirmLogin", which names the
        // public method below; keep the two in step when renaming.
        service.login(mUsername, mPassword, Util.getTimeZone(),
                DocToMeApplication.prefs.getGcmid(), new CallBack(this, "confirmLogin"));

    }

    /**
     * Stores the reply in the UserModel singleton, then reads everything back from that singleton.
     * Success needs the response code to read "0" once concatenated to a string, which works
     * whether the code is a number or text, and the user to pass isValidUser.
     */
    public void confirmLogin(final Object who, Object resp) {
        UserModel.getInstance().setList((UserModel) resp);
        btnSignIn.setProgress(80);
        if (("" + UserModel.getInstance().response.code).equalsIgnoreCase("0")
                && UserModel.getInstance().isValidUser()) {
            btnSignIn.setProgress(0);
            // From here the session, identity and role data are copied into preferences one field
            // at a time; the main screen reads them from there rather than from the reply.
            UserModel.User user = UserModel.getInstance().response.data.user;
            // save user type i.e. patient/provider
            DocToMeApplication.prefs.saveUserWithType(user);
            DocToMeApplication.prefs.setUserId(user.userId);
            DocToMeApplication.prefs.setUuid(user.uuid);
            DocToMeApplication.prefs.setHumanApiToken(user.humanApiToken);
            DocToMeApplication.prefs.setUserEncounter(user.encounter);
            DocToMeApplication.prefs.setPracticeId(user.practiceId);
            DocToMeApplication.prefs.setUserName(user.getName());
            DocToMeApplication.prefs.setUserRole(user.speciality);
            DocToMeApplication.prefs.setUserOrganization(user.organization);
            // The four role flags are stored independently, each from its own check on the user.
            DocToMeApplication.prefs.setIsPatient(user.isUserPatient());
            DocToMeApplication.prefs.setIsCaregiver(user.isUserCaregiver());
            DocToMeApplication.prefs.setIsNurse(user.isUserNurse());
            DocToMeApplication.prefs.setIsProvider(user.isUserProvider());
            DocToMeApplication.prefs.setPid(user.pid);
            DocToMeApplication.prefs.setPatientUUID(user.patientUuid);
            updateProfilePreference(user);
            DocToMeApplication.prefs.setBackUpUserId(user.userId);
            // A backup id and display name are kept alongside the main user fields, built from
            // first and last name joined by one space.
            DocToMeApplication.prefs.setBackUpUserName(user.firstName + " " + user.lastName);
            DocToMeApplication.prefs.setUserPincodeset(user.pinCodeSet);
            DocToMeApplication.prefs.setPinCode(user.pinCode);
            DocToMeApplication.prefs.setUserToken(user.token);
            DocToMeApplication.prefs.setUserAge(user.age);
            DocToMeApplication.prefs.putStrKey(AppPrefs.DOB, user.dob);
            DocToMeApplication.prefs.setUserGender(user.sex);
            DocToMeApplication.prefs.setExpirationDate(user.pwdExpirationDate);
            DocToMeApplication.prefs.setCCMStatus(TextUtils.getFormatText(user.ccmStatus));

            // Clears the logout flag and stores the calling URL passed through
            // TextUtils.getValidText.
            DocToMeApplication.imAppPrefs.setAppLogout(false);
            DocToMeApplication.imAppPrefs.setCallingUrl(TextUtils.getValidText(user.qbServerUrl));
            DocToMeApplication.prefs.setLastSavedTime(Constants.LOCK_TIME);
            //We will setScreenLock to false
            DocToMeApplication.prefs.setScreenLocked(false);
            DocToMeApplication.prefs.setChatUserName(mUsername);
            DocToMeApplication.prefs.putStrKey("qb_username", user.qbUserName);

            DocToMeApplication.imAppPrefs.setLoginKey(user.imHash);
            DocToMeApplication.prefs.setUserLocId(user.locationId);
            // Pending notifications are cleared before the main screen opens.
            NotificationHelper.clearAllNotifications(this);
            // User logged in now go to home
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps the login screen out of the back stack.
            finish();
        } else {
            // On failure, clickability is restored so the user can retry from either input path;
            // progress returns to 0 at the end of this branch.
            btnSignIn.setClickable(true);
            btnSignIn.setProgress(-1);

            // The server's message is shown when TextUtils.getFormatText leaves it non-empty;
            // otherwise the general error text is used.
            String serverMessage = ("" + UserModel.getInstance().response.message);
            if (!TextUtils.getFormatText(serverMessage).isEmpty()) {
                ToastUtil.getInstance().showToastMsg(this, serverMessage);
            } else {
                ToastUtil.getInstance().showToastMsg(this, Constants.GENERAL_ERROR);
            }
            btnSignIn.setProgress(0);
            // The password is cleared after a failure, so the next attempt needs it typed again.
            mPasswordView.setText("");
        }
    }

    /**
     * Copies contact fields into preferences. Terms acceptance is stored as true only when
     * tosAccepted equals "1", ignoring case; any other value, such as "0", stores false.
     */
    private void updateProfilePreference(UserModel.User user) {
        DocToMeApplication.prefs.setUserEmail(user.email);
        DocToMeApplication.prefs.setUserState(user.state);
        DocToMeApplication.prefs.setUserStreet(user.street);
        DocToMeApplication.prefs.setUserZip(user.zip);
        DocToMeApplication.prefs.setUserCity(user.city);
        DocToMeApplication.prefs.setUserPhone(user.phone);
        DocToMeApplication.prefs.setUserPhoneCell(user.phoneCell);
        DocToMeApplication.prefs.setTermsAccepted(user.tosAccepted.equalsIgnoreCase("1"));
    }

    private void registerInBackground() {
    }

}
