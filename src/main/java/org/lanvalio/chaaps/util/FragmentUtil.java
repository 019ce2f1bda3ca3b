package org.lanvalio.chaaps.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

public class FragmentUtil {

    /**
     * Hides the view (the bottom button bar) while the soft keyboard is shown, and shows it again
     * when the keyboard closes.
     */
    public static void handleKeyboard(AQuery aQuery, boolean isKeyboardShown, int viewId) {
        if (aQuery == null) {
            return;
        }
        if (isKeyboardShown) {
            aQuery.id(viewId).gone();
        } else {
            aQuery.id(viewId).visible();
        }
    }

    /**
     * Dismisses the dialog shown under tag in the fragment's child fragment manager, if any.
     */
    public static void dismissDialogFragment(Fragment fragment, String tag) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        Fragment shown = fragment.getChildFragmentManager().findFragmentByTag(tag);
        if (shown instanceof DialogFragment) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
    }
}
