/*
 * Three pieces of state run side by side: the item texts, the committed checks in mSelection, and
 * the dialog's working copy in mPending. Opening the spinner copies the committed checks into
 * mPending. Taps in the dialog change only mPending, and only Done copies it back, so closing the
 * dialog any other way keeps the earlier choice. After setItems the adapter holds exactly one
 * entry, the comma-joined checked texts, and that is what the spinner displays. Call setItems
 * first, because it sizes the check array to the items and clears every check.
 */
package org.lanvalio.chaaps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.listeners.OnDoneListener;

/**
 * A spinner whose click opens a multi-choice dialog. "Done" keeps the checked items and calls the
 * listener set with setPerformDoneClick; the spinner shows the checked items joined by commas.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {
    private static final String DONE = "Done";
    private final ArrayAdapter<String> mAdapter;
    private String[] mItems = new String[0];
    private boolean[] mSelection = new boolean[0];
    /**
     * Working copy of the checks while the dialog is open; only Done commits it to mSelection.
     */
    private boolean[] mPending = new boolean[0];
    private String mTitle;
    private OnDoneListener mDoneListener;
    private AlertDialog mDialog;

    public MultiSelectionSpinner(Context context) {
        super(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        setAdapter(mAdapter);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setItems(String[] items) {
        mItems = items;
        // A new array clears every check and makes its length match the new items.
        mSelection = new boolean[items.length];
        updateText();
    }

    /**
     * Checks the items whose text is in selection and unchecks the rest, also in an open dialog.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < mItems.length; i++) {
            // Items are matched by text, so items with the same text are checked together, and any
            // text not among the items is ignored.
            mSelection[i] = selection.contains(mItems[i]);
        }
        // When the dialog is open, both its check marks and mPending are updated, so a later Done
        // keeps this selection instead of restoring the older pending checks.
        if (mDialog != null && mDialog.isShowing()) {
            ListView listView = mDialog.getListView();
            for (int i = 0; i < mItems.length; i++) {
                listView.setItemChecked(i, mSelection[i]);
                mPending[i] = mSelection[i];
            }
        }
        updateText();
    }

    /**
     * Returns the indices of the committed checks in ascending order; pending checks in an open
     * dialog are not included.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < mSelection.length; i++) {
            if (mSelection[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public void setPerformDoneClick(OnDoneListener listener) {
        mDoneListener = listener;
    }

    @Override
    public boolean performClick() {
        // Cloning means taps in the dialog leave the committed checks alone until Done.
        mPending = mSelection.clone();
        mDialog = new AlertDialog.Builder(getContext())
                .setTitle(mTitle)
                .setMultiChoiceItems(mItems, mPending, this)
                .setPositiveButton(DONE, (dialog, which) -> {
                    // The choice is committed and the shown text refreshed before the listener
                    // runs, so the listener sees the new selection.
                    mSelection = mPending.clone();
                    updateText();
                    if (mDoneListener != null) {
                        mDoneListener.performDone();
                    }
                })
                .show();
        // Returning true marks the click as handled, and super.performClick is never called, so
        // the spinner's own dropdown does not open.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the index of the tapped item in mItems.
        mPending[which] = isChecked;
    }

    private void updateText() {
        List<String> checked = new ArrayList<>();
        for (int index : getSelectedIndicies()) {
            checked.add(mItems[index]);
        }
        mAdapter.clear();
        // Android's TextUtils is named in full because this package has its own TextUtils. With no
        // checked items the spinner shows empty text.
        mAdapter.add(android.text.TextUtils.join(", ", checked));
    }
}
