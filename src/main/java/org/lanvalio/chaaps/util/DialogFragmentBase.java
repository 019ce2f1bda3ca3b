/*
 * A dialog fragment base that, while shown, registers itself as the keyboard listener with
 * BaseActivity and KeyBoardUtil and passes its dialog to DialogUtil for lock-screen handling. Both
 * registrations are cleared on dismiss. Registration runs in both onStart and onResume, so it is
 * restored when the fragment returns after another dialog has taken those static slots.
 */
package org.lanvalio.chaaps.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.listeners.DialogKeyboardListener;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.keyboard.KeyBoardCallBackListener;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;

public class DialogFragmentBase extends DialogFragment implements DialogKeyboardListener,
        KeyBoardCallBackListener {

    /**
     * A main-looper handler, so subclasses can post UI work from any thread.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Used by handleKeyboard; subclasses must assign it, because nothing here sets it.
     */
    protected AQuery mAQuery;

    @Override
    public void onStart() {
        super.onStart();
        BaseActivity.setDialogKeyboardListener(this);
        if (isActAvailable()) {
            DialogUtil.setDialogFragmentListener(getDialog(), getActivity());
        }
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    /**
     * A cancel (back or outside touch) also dismisses, but only while attached to an activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (isActAvailable()) {
            dismiss();
        }
    }

    /**
     * Ignores the show flag and calls LockScreen.enableLock only when the lock preference is off.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.enableLock(getActivity());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing these on dismiss stops the static holders from keeping this closed fragment.
        BaseActivity.setDialogKeyboardListener(null);
        KeyBoardUtil.setKayBoardCallBackListener(null);
    }

    protected void requestFocus(TextView tv) {
        if (tv != null) {
            tv.setFocusable(true);
            tv.requestFocus();
        }
    }

    protected boolean isActAvailable() {
        return getActivity() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setDialogKeyboardListener(this);
        if (isActAvailable()) {
            DialogUtil.setDialogFragmentListener(getDialog(), getActivity());
        }
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    /**
     * Delegates to FragmentUtil with mAQuery, which must already be set.
     */
    protected void handleKeyboard(boolean isForExpandable, int height) {
        FragmentUtil.handleKeyboard(mAQuery, isForExpandable, height);
    }
}
