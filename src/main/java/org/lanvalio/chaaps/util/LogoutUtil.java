package org.lanvalio.chaaps.util;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

/**
 * Helper class for logging the user out
 */
public class LogoutUtil {

    private static LogoutUtil _instance;
    private static FragmentActivity sLogoutContext;
    public static final String NETWORK_ERROR = "Network not connected";
    public static final String SERVICE_NULL = "Service null";
    public static final String SERVICE_NOT_LOGIN = "Service not login";
    public static final String CONTEXT_NULL = "Context is null";

    private boolean logoutCallOnly;
    private boolean mIsOnlySwitchScreen;

    private LogoutUtil() {
    }

    /**
     * Get instance for logout helper class
     *
     * @return instance of logout helper
     */
    public static LogoutUtil getInstance() {
        // Created lazily on first use. All callers share one instance, so its fields and the
        // static context belong to whichever logout ran last.
        if (null == _instance) {
            _instance = new LogoutUtil();
        }
        return _instance;
    }

    /**
     * Do logout
     */
    public void doLogout(FragmentActivity context) {
        //Check the internet connection
        if (!NetworkUtil.isInternetConnected(context)) {
            //Show dialog for the internet connection
            NetworkUtil.internetFailedDialog(context);
            // Returns before storing the context or showing progress, so no dialog is left open
            // waiting on a callback.
            return;
        }
        //Set logout context
        sLogoutContext = context;
        //Show logout progress
        ServiceProgressDialog.showDialogNotCancelable(context);
        logoutCallOnly = false;
        //Check is switch screen
        mIsOnlySwitchScreen = false;
        //Do logout on the server
        logout();
    }

    /**
     * Do logout for user
     */
    private void logout() {
        try {
            // The lock screen is cancelled only when it is not currently locked.
            if (!DocToMeApplication.prefs.getScreenLocked()) {
                LockScreen.getInstance(sLogoutContext).cancel();
            }

            //Get server host type in PRODUCTION OR TEST server and set Config
            Util.toggleServerConfigurations(sLogoutContext);
            //Get service instance
            new UserService(sLogoutContext).logout(new CallBack(this, "onLogout"));
        } catch (Exception e) {
            // If anything above throws, onLogout never runs and nothing here dismisses the
            // progress dialog shown by doLogout.
            Logger.logException(e);
            sLogoutContext = null;
        }
    }

    /**
     * Called by the logout SERVICE request with its response
     *
     * @param sender
     * @param data
     */
    public void onLogout(Object sender, Object data) {
        //Get server data response object
        GeneralModel response = (GeneralModel) data;
        //Set data to the current instance
        GeneralModel.getInstance().setList(response);
        //Get server data response code
        String responseCode = GeneralModel.getInstance().response.code + "";
        //Validate response is successful
        if (responseCode.equalsIgnoreCase("0")) {
            //Remove Cached Images
            DocToMeApplication.getInstance().removeImageLoaderReferences();
            //Clear cached data
            DocToMeApplication.getInstance().clearCashWithKey();
            //Cancel Pending Http Calls
            DocToMeApplication.getInstance().cancelPendingRequests();
            //Reset flag so the data service is called again next time
            Constants.isDataServiceCalled = false;
            // The cleanup above runs even without a context; only the screen switch needs it. The
            // dialog below is dismissed for success and failure codes alike.
            if (null != sLogoutContext) {
                //Switch to Logged out screen
                UserService.logoutUserFormApp(sLogoutContext);
            }
        }
        //Dismiss log out progress dialog
        ServiceProgressDialog.dismissDialog();
        //Release the activity held for this logout
        sLogoutContext = null;
    }

    /**
     * Show logout dialog for user
     */
    public static void showLogoutDialog(FragmentActivity context) {
        DialogUtil.showConformationDialog(context, DialogUtil.LOGOUT, DialogUtil.LOGOUT_MSG, which -> {
            // Only the positive button starts the logout; other choices do nothing here.
            if (which == DialogUtil.CONFIRM_YES) {
                /* CALL LOGOUT API */
                LogoutUtil.getInstance().doLogout(context);
            }
        });
    }

}
