/*
 * Singleton that opens the multi-selection search dialog as a child of a given fragment and
 * forwards the chosen items to the caller's listener. Each open sets a flag that blocks further
 * opens until a delayed task clears it 400 ms later, so rapid repeated calls open one dialog.
 */
package org.lanvalio.chaaps.util.multiselectionDialog;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.FragmentUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.multiselectionDialog.listeners.OnMultiSearchSelectionListener;

public class SearchUtil {

    private static SearchUtil instance = new SearchUtil();

    /**
     * True from an open until the delayed reset runs; calls made in that window return at once.
     */
    private boolean mIsShownDialog = false;

    public static SearchUtil getInstance() {
        return instance;
    }

    private SearchUtil() {
    }

    public void loadSearchDialog(Fragment mFragment, ArrayList<?> adapterItems, String title,
                                 MultipleSelectionTypeEnum selectionType, ArrayList<?> existingItems,
                                 OnMultiSearchSelectionListener listener) {
        if (mIsShownDialog)
            return;
        mIsShownDialog = true;
        MultiSearchDialogFragment dialogFragment = MultiSearchDialogFragment
                .getInstance(title, adapterItems, existingItems);
        dialogFragment.setSearchType(selectionType);
        // The class name is the tag for both this dismiss and the show below, so both refer to the
        // same fragment tag.
        FragmentUtil.dismissDialogFragment(mFragment, MultiSearchDialogFragment.class.getName());
        dialogFragment.show(mFragment.getChildFragmentManager(), MultiSearchDialogFragment.class.getName());
        // The listener is set after show; it is only called when Done is tapped, which happens
        // later.
        dialogFragment.setSelectionListener(selectedItems -> {
            if (listener != null) {
                listener.onItemSelected(selectedItems);
            }
        });
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one; otherwise the exception is logged and the flag stays set.
        try {
            // guards against opening the dialog twice on quick repeated taps
            Handler mHandler = new Handler();
            mHandler.postDelayed(() -> mIsShownDialog = false, 400);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
}
