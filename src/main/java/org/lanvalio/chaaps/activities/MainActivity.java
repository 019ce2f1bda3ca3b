/*
 * Routes the signed-in user to the first screen that fits their state and keeps the navigation
 * drawer badges current. onCreate runs the routing in handleDirection, then opens notifications if
 * the launching intent asks for them, then starts the badge service, refreshes demographics and
 * attaches the PusherUtil listener. Demographics are fetched through a CallBack that reflectively
 * targets demographicsCallBack, and the date of birth and location read from them are written to
 * prefs. A local receiver registered in onStart turns notification, alert, voice-command and
 * profile-update broadcasts into badge updates, command handling or a demographics refetch. The
 * static sMainInstance is reset in onCreate, onStart, onResume and onNewIntent, so other code
 * reaching it gets the instance that most recently did so.
 */
package org.lanvalio.chaaps.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.apiAI.utils.VoiceCommandUtil;
import org.lanvalio.chaaps.communication.uiinterface.OnWindowFocusPassListener;
import org.lanvalio.chaaps.communication.util.HockeyUtil;
import org.lanvalio.chaaps.fragments.CareGiverPatientsFragment;
import org.lanvalio.chaaps.fragments.Caregivers.CareGiverPendingRequestListFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.RequestPendingListModel;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.fragments.dashboard.PatientDashboardFragment;
import org.lanvalio.chaaps.fragments.dashboard.util.DashboardUtil;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.lanvalio.chaaps.fragments.patAlerts.PatAlertUtil;
import org.lanvalio.chaaps.fragments.settings.UpdatePinDialogFragment;
import org.lanvalio.chaaps.fragments.termsandconditions.TermsAndConditionFragment;
import org.lanvalio.chaaps.models.NotificationBadge;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppPrefs;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.PermissionUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.navDrawer.DrawerOption;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.navDrawer.NavigationItemAdapter;

/**
 * MainActivity class includes main intialization for application and
 * dependency checks
 */

public class MainActivity extends BaseActivity {
    /**
     * Static, so only one listener is held for all instances; each setWindowFocusPassListener call
     * replaces the previous one.
     */
    private static OnWindowFocusPassListener mWindowFocusPassListener;
    /**
     * Overwritten by every lifecycle callback that calls updateStaticInstance, and also used as
     * the context for broadcasts and fragment replacement from callbacks.
     */
    public static MainActivity sMainInstance;
    /**
     * True only between onResume and onPause.
     */
    public boolean isActVisible = false;
    /**
     * Bound to the main looper, so delayed work posted here touches prefs and views on the UI
     * thread.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private boolean mIsEnableForPerm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutUtil.setStatusBarColor(this);
        // The status bar colour is applied before super.onCreate.
        super.onCreate(savedInstanceState);

        // Initializing main(this) activity
        sMainInstance = this;


        // A logged-out user gets no UI at all; returning here also skips Pusher and
        // crash-reporting setup.
        if (DocToMeApplication.isNotLoggedIn()) {
            finish();
            return;
        }

        // Clears the logout flag only once the login check has passed.
        DocToMeApplication.imAppPrefs.setAppLogout(false);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Invoking Fragment Handling
        handleDirection();
        // Runs after handleDirection, so when the intent carries the notification extra its
        // fragment replaces whatever home screen handleDirection chose.
        performBadgeFromNotification();
        // Failures in badge, demographics or Pusher setup are logged and swallowed, so crash
        // reporting below is still registered.
        try {
            // Pusher registration and constant call for get selected user information
            PusherUtil.performBadgeService(MainActivity.this);
            performDemographicService();
            PusherUtil.initPusherListener(sMainInstance);
        } catch (Exception e) {
            Logger.logException(e);
        }
        registerCrashesForHockey();
    }

    private void performDemographicService() {
        // Because && binds tighter than ||, a fetch happens when the user is a patient whose
        // cached model is invalid, or when the stored DOB is missing, or when the stored location
        // id is missing, for patients and non-patients alike.
        if (DocToMeApplication.prefs.getIsPatient() && !DemographicModel.getInstance().isDataValid() ||
                !TextUtils.isTextValid(DocToMeApplication.prefs.getStrWithKey(AppPrefs.DOB)) ||
                !TextUtils.isTextValid(DocToMeApplication.prefs.getUserLocId())) {
            new DemographicsService(MainActivity.this).getDemographics(new CallBack(MainActivity.this,
                    "demographicsCallBack"), false);
        }else {
            updatePatientData();
        }
    }

    /**
     * Reached by name through CallBack, so renaming this method breaks the demographics response.
     * The result is stored in the shared model before its code is checked, and patient data is
     * only pushed to prefs when that code, turned into a string, equals "0".
     */
    public void demographicsCallBack(Object sender, Object result) {
        DemographicModel.getInstance().setList((DemographicModel) result);
        if (("" + DemographicModel.getInstance().response.code).equalsIgnoreCase("0")) {
            updatePatientData();
        }
    }

    private void updatePatientData() {
        if (DemographicModel.getInstance().isDataValid()) {
            // DOB, default location and the app user values are written 250 ms later on the UI
            // thread; the name broadcast below is sent right away, before this delayed block runs.
            mUiHandler.postDelayed(() -> {
                DocToMeApplication.prefs.putStrKey(AppPrefs.DOB, DemographicModel.getInstance().response.data.demographics.patient.dob);
                DocToMeApplication.prefs.setUserLocId(DemographicModel.getInstance().response.data.demographics.patient.defaultLocation);
                updateAppUserValues(false);
            }, 250);

            LocalBroadcastManager.getInstance(sMainInstance).sendBroadcast(new Intent("updateNameIntentAction"));
        }

    }


    /**
     * Checking fragment direction as per data available and requirement
     */
    public void handleDirection() {
        // Checks run in a fixed order (terms, then PIN, then caregiver role, then tutorial), and
        // the first unmet one decides the screen, so a user without accepted terms never reaches
        // the PIN dialog here.
        if (!DocToMeApplication.prefs.getTermsAccepted()) {
            // Disabling drawer as we need to enforce user to accept term and conditions
            NavToolBar.getInstance().lockLeftDrawer();
            NavToolBar.getInstance().hideNavIcon();

            // Showing Term & Condition Fragment
            replaceFragment(MainActivity.this, TermsAndConditionFragment.newInstance(false));

        } else if (!Util.isPinCodeSet()) {
            // Show dialog for creating pin
            UpdatePinDialogFragment updatePinDialog = UpdatePinDialogFragment.newInstance(true);
            updatePinDialog.show(getSupportFragmentManager(),
                    Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN);

        } else if (DocToMeApplication.prefs.getIsCaregiver()) {
            // A caregiver who is also a patient and currently has themselves selected goes
            // straight to the dashboard and skips the pending-request check below.
            if (DocToMeApplication.prefs.getIsPatient() && DocToMeApplication.prefs.isSelectedUserPatient()
            ) {
                populateBottomPatientView();
                setHomePage();
            } else {
                // With a patient already selected, the bottom patient view and drawer are rebuilt
                // before the dashboard; otherwise the caregiver first sees the list of patients.
                if (AppData.getInstance().getSelectedPatient() != null) {
                    populateBottomPatientView();
                    updateNavigation();
                    setHomePage();
                } else {
                    replaceFragment(MainActivity.this, CareGiverPatientsFragment.newInstance());
                    if (!PermissionUtil.checkNewPermissions(MainActivity.this)) {
                        setCallingInstances(true, false);
                    }
                }

                // Checking for any pending request , if available redirect to pending request popup
                CareGiversUtil.getInstance().isHavePendingRequest(sMainInstance, false, isSuccess -> {
                    // The pending-request list is shown only when the async check succeeds and the
                    // model holds valid data, in which case it replaces the screen chosen just
                    // above.
                    if (isSuccess && RequestPendingListModel.getInstance().isValidData()) {
                        Logger.log("replacing on start for pending request");
                        replaceFragment(sMainInstance, CareGiverPendingRequestListFragment.getInstance());
                    }
                });
            }

        } else {
            // The video tutorial opens only for a user who has not played it and when
            // Util.isNotPatApp holds; in every other case the dashboard is shown.
            if (!DocToMeApplication.prefs.getTutorialPlayed() && Util.isNotPatApp(MainActivity.this)) {
                DashboardUtil.getInstance().loadTutorialMetaLoaded(MainActivity.this, true, false, () ->
                        DashboardUtil.getInstance().openVideoTutorialFragment(sMainInstance));
            } else {
                setHomePage();
            }
        }
    }

    /**
     * The dashboard is shown first; setCallingInstances runs only when
     * PermissionUtil.checkNewPermissions returns false.
     */
    private void setHomePage() {
        replaceFragment(MainActivity.this, PatientDashboardFragment.getInstance());
        if (!PermissionUtil.checkNewPermissions(MainActivity.this)) {
            setCallingInstances(true, false);
        }
    }


    private void registerCustomReceiver(IntentFilter intentFilter,
                                        BroadcastReceiver customResponseReceiver) {
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.registerReceiver(customResponseReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateStaticInstance();
        // The new intent is stored before performBadgeFromNotification, which reads getIntent()
        // rather than its argument.
        setIntent(intent);
        performBadgeFromNotification();
        redirectionToChatFragment(intent);
    }


    public void setWindowFocusPassListener(OnWindowFocusPassListener windowFocusPassListener) {
        mWindowFocusPassListener = windowFocusPassListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus change is forwarded only while a listener is set.
        if(mWindowFocusPassListener!= null)
            mWindowFocusPassListener.onWindowFocusChanged(hasFocus);
    }

    private void redirectionToChatFragment(Intent intent) {
        Logger.log("redirectionToChatFragment");
        updateStaticInstance();
        if (intent == null) {
            return;
        }

        intent.getAction();
    }

    private void invokePinCode() {
        Intent intent = new Intent(MainActivity.this, PinCodeActivity.class);
        startActivity(intent);
    }


    private void updateStaticInstance() {
        sMainInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge counts come from prefs and the badge singleton, so rows refresh each time the
        // activity returns to the foreground even if a broadcast arrived while it was hidden.
        isActVisible = true;
        redirectionToChatFragment(getIntent());
        // The NOTIFICATION and ALERTS rows hold the notification count and the alert count. The
        // same ids are used in the receiver below.
        setBadgeForPositionNotification(DocToMeApplication.prefs.getNotifyCount(), DrawerOption.NOTIFICATION);
        setBadgeForPositionNotification(NotificationBadge.getInstance().getPatAlertCount(), DrawerOption.ALERTS);
        updateStaticInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateStaticInstance();

        // The receiver listens for four actions: notification count, voice command, patient alert
        // and profile update.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(this,mAppNotificationReceiver,"appNotificationPassKey",
                Constants.APP_VOICE_COMMAND_ACTION, PatAlertUtil.PAT_ALERT_ACTION, "profileUpdateAction");

    }

    /**
     * Actions are compared case-insensitively, and all handling is moved onto the UI thread
     * because it touches drawer views and fragments.
     */
    private final BroadcastReceiver mAppNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
             runOnUiThread(() -> {
                if (intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase("appNotificationPassKey")) {
                        // The count is saved to prefs before the badge is drawn, so onResume can
                        // redraw it later if the row is not on screen now.
                        DocToMeApplication.prefs.setNotifyCount(intent.getIntExtra("appNotifyCountKey", 0));
                        setBadgeForPositionNotification(DocToMeApplication.prefs.getNotifyCount(), DrawerOption.NOTIFICATION);
                    } else if (intent.getAction().equalsIgnoreCase(Constants.APP_VOICE_COMMAND_ACTION)) {
                        VoiceCommandUtil.getInstance().handleAllCommands(MainActivity.this);
                    }else if (intent.getAction().equalsIgnoreCase(PatAlertUtil.PAT_ALERT_ACTION)) {
                        setBadgeForPositionNotification(NotificationBadge.getInstance().getPatAlertCount(), DrawerOption.ALERTS);
                    }else if (intent.getAction().equalsIgnoreCase("profileUpdateAction")) {

                        // The cached demographics are cleared first, so performDemographicService
                        // runs its checks against the cleared model rather than the old profile.
                        DemographicModel.getInstance().onClearData();

                        performDemographicService();
                    }
                }
            });

            }
        }
    };

    public static void replaceChildFragment(FragmentActivity fragmentActivity, Fragment fragment) {
        // Only the activity is null-checked; fragment must be non-null because its class name is
        // read next.
        if (fragmentActivity == null) {
            return;
        }
        boolean isPopUpDone = false;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // The class name serves as both the fragment tag and the back-stack entry name, so one
        // entry exists per fragment class.
        String frgClsName = fragment.getClass().getName();

        try {
            // Pops back to an existing entry of this class and leaves that entry on top (flags 0).
            // For example, if the stack is A, B, C and B is requested, C is popped and nothing new
            // is added.
            isPopUpDone = fragmentManager.popBackStackImmediate(frgClsName, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        FragmentTransaction transaction = null;
        try {
            // A new transaction is made only when nothing was popped and no fragment carries this
            // tag, so a second request for the screen already shown is a no-op.
            if (!isPopUpDone && fragmentManager.findFragmentByTag(frgClsName) == null) {
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, fragment, frgClsName);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.setCustomAnimations( R.anim.slide_right, R.anim.no_change_for_x, R.anim.slide_left, R.anim.no_change_for_x);

                transaction.addToBackStack(frgClsName);
                // Allowing state loss lets the replace go through even after the activity's state
                // has been saved.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Synchronized so that concurrent callers (the permission result and routing) do not overlap.
     * It returns early when the user is logged out or no instance is set.
     */
    public synchronized void setCallingInstances(final boolean mIsStartSer, final boolean isCreatePusher) {
        if (DocToMeApplication.isNotLoggedIn() || sMainInstance == null) {
            return;
        }
        // Callers pass true after a calling-permission result, which skips re-attaching the
        // PusherUtil listener that onCreate already attached.
        if (!isCreatePusher) {
            PusherUtil.initPusherListener(sMainInstance);
        }
        if (getApplicationContext() == null) {
            return;
        }
    }

    private void performBadgeFromNotification() {
         // Acts only when the intent carries the "PassingNotificationKey" extra; otherwise it does
         // nothing.
         if (getIntent().hasExtra("PassingNotificationKey")) {
               boolean isNotLoggedIn = DocToMeApplication.isNotLoggedIn();

            // The notifications screen opens in both branches; only a logged-in user coming from
            // the background is also sent to PinCodeActivity, which starts on top of it.
            if (DocToMeApplication.prefs.isAppInBackground() && !isNotLoggedIn) {
                replaceFragment(MainActivity.this, NotificationParentFragment.newInstance());
                invokePinCode();
            } else {
                replaceFragment(MainActivity.this, NotificationParentFragment.newInstance());
            }
            // Unless the screen is already locked, the LockScreen is cancelled and started again,
            // which restarts it from this moment.
            DocToMeApplication.prefs.setAppExit(false);
            if (!DocToMeApplication.prefs.getScreenLocked()) {
                LockScreen.getInstance(this).cancel();
                LockScreen.getInstance(this).start();
            }
        }
    }


    /**
     * Update navigation after changes
     */
    public void updateNavigation() {
        setNavigationListAdapter();
    }



    // Updating the position number for notification
    private void setBadgeForPositionNotification(int mNewCount, final int mBadgePosition) {

        // Only rows currently attached to the RecyclerView are searched, so a badge whose row is
        // scrolled off or not yet laid out is not updated here.
        if (mNavDrawerRecyclerView != null) {
            // Rows are matched by their item's position value, which is compared with the
            // DrawerOption id, not by child index. The first match is updated and the whole
            // adapter is refreshed, then the loop stops.
            final int rCount = mNavDrawerRecyclerView.getChildCount();
            for (int i = 0; i < rCount; i++) {
                View holderview = mNavDrawerRecyclerView.getChildAt(i);
                NavigationItemAdapter.ViewHolder holder = (NavigationItemAdapter.ViewHolder) mNavDrawerRecyclerView.getChildViewHolder(holderview);
                if (holder != null) {
                    // we will get appropriate notification and update here.
                    if (holder.navItemData.getPosition() == mBadgePosition) {
                        holder.navItemData.setNotifyCount(mNewCount);
                        if (mNavDrawerRecyclerView.getAdapter() != null)
                            mNavDrawerRecyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistered from LocalBroadcastManager; failures are logged so super.onDestroy
            // still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppNotificationReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActVisible = false;
    }


    /**
     * Initializes App Center crash reporting
     */
    private void registerCrashesForHockey() {
        HockeyUtil.initAppCenter(MainActivity.this.getApplication());
        HockeyUtil.updateCrashes(true);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The lock is re-armed on every interaction except while mIsEnableForPerm is set. That
        // flag is cleared after a CALLING_PERMISSIONS_CALL_BACK result.
        if (!mIsEnableForPerm)
            LockScreen.enableLock(MainActivity.this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved
    }


    // Managing Permission grant and denied
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result clears the screen-locked flag, whatever the request code.
        DocToMeApplication.prefs.setScreenLocked(false);

        switch (requestCode) {

            case PermissionUtil.CALLING_PERMISSIONS_CALL_BACK:
                // Denied permission names are gathered only for the log line; calling setup
                // continues either way, with isCreatePusher true so the Pusher listener is not
                // re-attached.
                if (grantResults.length > 0) {
                    List<String> permList = new ArrayList<>();
                    boolean mIsPermDenied = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (permissions.length >= i)
                                permList.add(permissions[i]);
                            mIsPermDenied = true;
                        }
                    }
                    Logger.log("onRequestPermissionsResult PERMISSION_DENIED :: " + mIsPermDenied + "::" + permList.toString());
                    setCallingInstances(true, true);
                } else {
                    Logger.log("onRequestPermissionsResult permission denied ");
                }
                // Re-enables lock re-arming in onUserInteraction once the calling-permission
                // result is in, whether it was granted or denied.
                mIsEnableForPerm = false;
                break;
            case PermissionUtil.BLUETOOTH_PERMISSION_CALL_BACK:

                // This request is handled only on Android 12 (API 31) and later. Every permission
                // must be granted for onPermissionAllow, and one denial is enough for
                // onPermissionDenied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    if (PermissionUtil.mBluetoothPermissionListener != null && grantResults.length > 0) {
                        boolean mIsPermDenied = false;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                mIsPermDenied = true;
                            }
                        }

                        if (mIsPermDenied) {
                            PermissionUtil.mBluetoothPermissionListener.onPermissionDenied();
                        } else {
                            PermissionUtil.mBluetoothPermissionListener.onPermissionAllow();
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null list ends the method without forwarding anything.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments == null)
            return;

        // Every non-null fragment known to the support fragment manager receives the result, not
        // only the one that started the request.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
