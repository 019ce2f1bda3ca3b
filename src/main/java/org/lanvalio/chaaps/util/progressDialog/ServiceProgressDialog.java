package org.lanvalio.chaaps.util.progressDialog;

import android.app.Dialog;
import android.content.Context;

import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.customProgress.CustomProgressDialog;
import org.lanvalio.chaaps.util.customProgress.ProgressHUD;

/**
 * The spinner shown while a service call runs (one at a time), and the HUD with a message used by
 * the device screens.
 */
public class ServiceProgressDialog {

    private static Dialog sDialog;

    public static void showDialog(Context context) {
        show(context, true);
    }

    public static void showDialogNotCancelable(Context context) {
        show(context, false);
    }

    private static void show(Context context, boolean cancelable) {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.setCancelable(cancelable);
            return;
        }
        try {
            sDialog = CustomProgressDialog.showDialog(context);
            sDialog.setCancelable(cancelable);
        } catch (Exception e) {
            // A finishing activity has no window to show the dialog in.
            Logger.logException(e);
        }
    }

    public static void dismissDialog() {
        CustomProgressDialog.dismissDialog();
        sDialog = null;
    }

    public static void showProgressBar(Context context, String message) {
        ProgressHUD.show(context, message, true, false, null);
    }

    public static void dismissProgressBar() {
        ProgressHUD.cancelDialog();
    }
}
