/*
 * Static helpers that build alert and option dialogs and tie each dialog's lifetime to the app's
 * lock screen. show() calls LockScreen.disableLock when a dialog appears and the lock preference
 * is on, and calls LockScreen.enableLock after dismissal when it is off. setDialogFragmentListener
 * instead hooks a fragment dialog's text, touch and key events so each interaction calls
 * enableLock again. Every listener reads the single static activity field, which each call to
 * show, setPermissionDialog or setDialogFragmentListener overwrites. Button callbacks report
 * CONFIRM_YES or DENY, and option dialogs report the tapped index.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.util.appBackground.LockScreen;

public class DialogUtil {
    public static String ERROR = "Error!";
    public static String CONFIRM = "Confirmation";
    public static String CANCEL = "Cancel";
    public static String DEL_MSG = "Are you sure you want to delete?";
    public static String DISCARD_MSG = "Do you want to discard the changes?";
    public static String CANCEL_MSG = "Are you sure you want to cancel?";
    public static String REMOVE_MSG = "Are you sure you want to remove?";
    public static final String SURE_MSG = "Are you sure you want to ";
    public static String LOGOUT_MSG = "Are you sure you want to logout?";
    /**
     * Result codes compared by callers; the confirmation dialogs built here send CONFIRM_YES or
     * DENY.
     */
    public static int CONFIRM_YES = 0;
    public static int CONFIRM_CANCEL = 1;
    public static int CONFIRM_DISCARD = 2;
    public static int CONFIRM_SAVE_NEXT = 3;
    public static int DENY = -1;
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static String LOGIN = "Login";
    public static String LOGOUT = "Logout";
    public static String CONTINUE = "Continue";
    public static final String COMMENTS = "Comments";
    public static final String ADD = "Add";
    public static final String OK = "OK";
    /**
     * Last activity given to show, setPermissionDialog or setDialogFragmentListener. Every
     * listener acts on it, including listeners of dialogs shown earlier.
     */
    private static FragmentActivity activity;


    public static void show(final Dialog dialog, FragmentActivity activity) {
        DialogUtil.activity = activity;
        // With a null activity, nothing is shown and the lock is left untouched.
        if (DialogUtil.activity == null) {
            return;
        }
        // With a null dialog, only the lock is disabled and nothing is shown.
        if (dialog == null) {
            // If the dialog was not initialized, just disable the lock
            if (DocToMeApplication.prefs.getScreenLockEnabled()) {
                LockScreen.disableLock(DialogUtil.activity);
            }
            return;
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Turns the lock off while the dialog is visible, but only when the lock
                // preference is on.
                if (DocToMeApplication.prefs.getScreenLockEnabled()) {
                    LockScreen.disableLock(DialogUtil.activity);
                }
            }
        });

        // Listen when dialog is dismissed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Also runs after a cancel, because Android dismisses a cancelled dialog.
                if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                    LockScreen.enableLock(DialogUtil.activity);
                }
            }
        });
        // Cancelling needs no extra step here; the dismiss listener still runs afterwards.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Skipped while the activity is finishing. Posting to the UI thread lets callers use this
        // from a background thread.
        if (!DialogUtil.activity.isFinishing()) {
            DialogUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    /**
     * Each item dismisses the dialog first and then passes its zero-based index to the callback.
     * Back or an outside touch closes the dialog with no callback.
     */
    public static void showOptionDialog(FragmentActivity activity, String title,
                                        String[] choices,
                                        final DialogOptionCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(which);
                }
            }
        }).setCancelable(true);
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    /**
     * Yes sends CONFIRM_YES (0) and No sends DENY (-1).
     */
    public static void showConformationDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callback) {
        showCustomConformationDialog(activity, YES, NO, title, message, callback);
    }

    /**
     * An empty negative label leaves only the OK button.
     */
    public static void showInformationDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callback) {
        showCustomConformationDialog(activity, OK, "", title, message, callback);
    }

    /**
     * negativeButtonText must be non-null, since isEmpty is called on it; an empty value skips the
     * negative button.
     */
    public static void showCustomConformationDialog(FragmentActivity activity, String positiveButtonText, String negativeButtonText, String title, String message, final DialogOptionCallBack callback) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        if (!negativeButtonText.isEmpty()) {
            alertBuilder.setNegativeButton(negativeButtonText, (dialogInterface, i) -> {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (callback != null) {
                    callback.passClickedPosition(DENY);
                }
            });
        }
        alertBuilder.setPositiveButton(positiveButtonText, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callback != null) {
                callback.passClickedPosition(CONFIRM_YES);
            }
        });
        AlertDialog alert = alertBuilder.create();
        show(alert, activity);
    }

    /**
     * The message is rendered as HTML through TextUtils.fromHtml, and the single OK button sends
     * CONFIRM_YES.
     */
    public static void showHtmlInfoDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callback) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(TextUtils.fromHtml(message));
        alertBuilder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callback != null) {
                callback.passClickedPosition(CONFIRM_YES);
            }
        });
        AlertDialog alert = alertBuilder.create();
        show(alert, activity);
    }

    /**
     * Only records the activity and disables the lock when the preference is on; nothing here
     * turns it back on.
     */
    public static void setPermissionDialog(FragmentActivity activity) {
            DialogUtil.activity = activity;
        if (DialogUtil.activity == null) {
            return;
        }
        if (DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.disableLock(DialogUtil.activity);
        }
    }

    /**
     * Called from DialogFragmentBase on start and resume. The null dialog check comes first, so a
     * null dialog leaves the stored activity unchanged.
     */
    public static void setDialogFragmentListener(final Dialog dialog, FragmentActivity activity) {
        if (dialog == null) {
            return;
        }
        DialogUtil.activity = activity;
        if (DialogUtil.activity == null) {
            return;
        }
        // Calls enableLock when the preference is on, the opposite of show, which disables it.
        if (DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.enableLock(DialogUtil.activity);
        }
        // Listen when dialog is dismissed
        dialog.setOnDismissListener(dismissedDialog -> {
            if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                LockScreen.enableLock(DialogUtil.activity);
            }

        });

        // Only views shown at this moment get the touch listener and text watcher; views made
        // visible later are not hooked. Exceptions are logged so a failure here does not break the
        // dialog.
        if (dialog.getWindow() != null) {
            try {
                ViewGroup view = (ViewGroup) dialog.getWindow().getDecorView();
                for (View viewChild : getAllViews(view)) {
                    if (viewChild.isShown()) {
                        if (viewChild instanceof EditText) {
                            ((EditText) viewChild).addTextChangedListener(textWatcher);
                        }
                        viewChild.setOnTouchListener(dialogViewTouchListener);
                    }
                }
                view.setOnTouchListener(dialogViewTouchListener);
                dialog.setOnKeyListener(onKeyListenerDialog);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


    }

    // Reset the lock whenever text in the dialog changes
    private static InputTextWatcher textWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            resetLockScreen();
        }
    };
    //Listen to interactions with our dialog
    private static View.OnTouchListener dialogViewTouchListener = (view, event) -> {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect(0, 0, 0, 0);
            rect.set(0, 0, view.getWidth(), view.getHeight());

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                resetLockScreen();
            }
        }
        return false;
    };
    /**
     * Every key release, back included, calls resetLockScreen. Returning false keeps normal key
     * handling.
     */
    private static DialogInterface.OnKeyListener onKeyListenerDialog = (dialog, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            resetLockScreen();
        }
        return false;
    };


    /**
     * Acts on the static activity, so it affects the most recently recorded one.
     */
    private static void resetLockScreen() {
        if (DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.enableLock(activity);
        }
    }

    /**
     * Returns a pre-order list with each parent before its children, root included. A root holding
     * a leaf and a group with one leaf yields root, leaf, group, inner leaf. A non-group or an
     * empty group returns just itself.
     */
    private static List<View> getAllViews(View view) {

        if (!(view instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(view);
            return viewArrayList;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getChildCount() == 0) {
            List<View> result = new ArrayList<>();
            result.add(view);
            return result;
        }
        List<View> result = new ArrayList<>();
        result.add(view);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            result.addAll(getAllViews(viewGroup.getChildAt(i)));
        }
        return result;
    }

    /**
     * Stretches the dialog window to full width and height; a null dialog or window is ignored.
     */
    public static void setDialogFragmentLayout(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Only 0 counts as accepted, so DENY is rejected, while an option dialog's first item (index
     * 0) also reads as accepted.
     */
    public static boolean isAccept(int value) {
        return CONFIRM_YES == value;
    }

    /**
     * Converts the list to an array through ListUtil, then behaves exactly like showOptionDialog.
     */
    public static void showOptionsDialog(FragmentActivity activity, String title,
                                         ArrayList<String> list, final DialogOptionCallBack callBack) {

        String[] choices = ListUtil.getArrayFromList(list);
        showOptionDialog(activity, title, choices, callBack);
    }

    /**
     * A null, finishing or destroyed activity counts as not alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !(activity.isFinishing() || activity.isDestroyed());
    }
}
