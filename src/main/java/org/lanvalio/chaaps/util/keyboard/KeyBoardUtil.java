/*
 * Static helpers for the soft keyboard: showing it for a text view, hiding it for an edit text,
 * and telling whether an editor action id means input is finished. One listener is held
 * statically. The two send methods forward a shown or hidden flag to it and do nothing when none
 * is registered. Registering another listener replaces the previous one.
 */
package org.lanvalio.chaaps.util.keyboard;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keyboard Util
 */
public class KeyBoardUtil {

    /**
     * Only one listener at a time; setting null stops the notifications.
     */
    private static KeyBoardCallBackListener sKayBoardCallBackListener;

    public static void setKayBoardCallBackListener(KeyBoardCallBackListener mKayBoardCallBackListener) {
        sKayBoardCallBackListener = mKayBoardCallBackListener;
    }

    /**
     * Sending keyboard shown details
     */
    public static void sendKeyBoardShownBroadcast() {
        if (sKayBoardCallBackListener != null) {
            sKayBoardCallBackListener.showHideKeyboard(true);
        }
    }

    /**
     * Sending keyboard hide details
     */
    public static void sendKeyBoardHideBroadcast() {
        if (sKayBoardCallBackListener != null) {
            sKayBoardCallBackListener.showHideKeyboard(false);
        }
    }

    /**
     * To show keyboard
     *
     * @param mEditText formview
     */
    public static void showKeyboard(TextView mEditText) {
        Context context = mEditText.getContext();
        if (context != null) {
            // Focus is requested first so the soft input is opened for this view.
            mEditText.requestFocus();
            InputMethodManager imm = getInputMethodManager(context);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, not just until
            // focus moves.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    private static InputMethodManager getInputMethodManager(Context mContext) {
        return (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * To hide keyboard
     *
     * @param mEditText formview
     */
    public static void hideKeyboard(EditText mEditText) {
        // A null view, a null context or a missing input service all return quietly.
        if (mEditText == null) {
            return;
        }
        Context context = mEditText.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            // Hides by the view's window token; flag 0 adds no extra conditions.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

    }

    /**
     * True for Done, Go and IME_NULL, which is the id reported for the Enter key; for example
     * IME_ACTION_SEARCH gives false.
     */
    public static boolean getEditorValidate(int actionId) {
        return ((actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_NULL));

    }


}
