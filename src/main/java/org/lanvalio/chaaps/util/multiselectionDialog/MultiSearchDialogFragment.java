/*
 * Dialog fragment that lists items with checkboxes, has a search box that filters them by their
 * toString text, and offers Done and Cancel buttons. The items, the items already selected and a
 * title come in through the argument bundle built by getInstance and are read in onCreate.
 * Checkbox and row taps edit mSelectedItems in place, matching entries by id value when one exists
 * and by text otherwise, and each change redraws the list. Done hands the selected list to the
 * registered SearchSelectionListener and dismisses; Cancel dismisses without calling it.
 */
package org.lanvalio.chaaps.util.multiselectionDialog;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.DialogFragmentBase;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.FieldUtil;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.multiselectionDialog.listeners.SearchSelectionListener;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;

public class MultiSearchDialogFragment extends DialogFragmentBase {

    /**
     * Bundle key for the items already selected when the dialog opens.
     */
    private static final String EXISTING_USER_KEY = "existingUsersKey";

    /**
     * Bundle key for the full list that is shown and searched.
     */
    private static final String ALL_ITEM_KEY = "allItemsPassKey";

    /**
     * Bundle key for the title, used in the search hint.
     */
    private static final String TITLE_KEY = "titlePassKey";

    /**
     * Shared instance reused by getInstance until onDestroy clears it.
     */
    private static MultiSearchDialogFragment mInstance;

    /**
     * Full list from the arguments; filtering never changes it, and an empty search restores it.
     */
    private ArrayList<Object> mAdapterItems = new ArrayList<>();

    /**
     * Filtered subset, rebuilt on each text change and used as the adapter's list while a search
     * is active.
     */
    private ArrayList<Object> mSearchedItems = new ArrayList<>();

    /**
     * Current selection from the arguments, edited in place by taps and passed whole to the
     * listener on Done.
     */
    private ArrayList<Object> mSelectedItems;

    private SearchSelectionListener mSearchSelectionListener;

    private RecyclerView mContactsRecyclerView;

    /**
     * Selection type; the race and ethnicity types add exclusivity rules in
     * handleSelectionForTypeRaceEthnicity.
     */
    private MultipleSelectionTypeEnum mSelectedEnumType;

    private String mSelectedTitle;

    /**
     * Returns the shared instance, creating it on first use, and replaces its arguments with a
     * fresh bundle holding both lists and the title.
     */
    public static MultiSearchDialogFragment getInstance(String searchTitle, ArrayList<?> adapterItems,
                                                        ArrayList<?> existingItems) {
        if (mInstance == null) {
            mInstance = new MultiSearchDialogFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXISTING_USER_KEY, existingItems);
        bundle.putSerializable(ALL_ITEM_KEY, adapterItems);
        bundle.putString(TITLE_KEY, searchTitle);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view exists, so onViewCreated can build the first adapter
        // from mAdapterItems.
        if (getArguments() != null) {
            mAdapterItems = (ArrayList<Object>) getArguments().getSerializable(ALL_ITEM_KEY);
            mSelectedItems = (ArrayList<Object>) getArguments().getSerializable(EXISTING_USER_KEY);
            mSelectedTitle = getArguments().getString(TITLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_selection_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // mAQuery is bound to this fragment's view, so its id lookups search this layout.
        mContactsRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        setupAdapter(mAdapterItems);
        EditText mEditText = mAQuery.id(R.id.editTextAddGroupMembers).getEditText();
        mEditText.setHint("Search " + mSelectedTitle);
        // Starts with an empty query so the full list is shown.
        mEditText.setText("");
        mEditText.addTextChangedListener(new InputTextWatcher() {
                                             @Override
                                             public void afterTextChanged(Editable editable) {
                                                 // An emptied box restores the full list instead of
                                                 // filtering.
                                                 if (editable.length() == 0) {
                                                     setupAdapter(mAdapterItems);
                                                     return;
                                                 }
                                                 // Case-insensitive substring match on toString; for
                                                 // example typing app keeps Apple and PINEAPPLE.
                                                 String enteredText = editable.toString().toLowerCase();
                                                 mSearchedItems.clear();
                                                 for (Object item : mAdapterItems) {
                                                     String name = item.toString().toLowerCase();
                                                     if (name.equalsIgnoreCase(enteredText) || name.contains(enteredText)) {
                                                         mSearchedItems.add(item);
                                                     }
                                                 }
                                                 // A new adapter is built on each keystroke; check
                                                 // states come from mSelectedItems, so they survive
                                                 // filtering.
                                                 setupAdapter(mSearchedItems);
                                             }
                                         }
        );

        // Done, Go or Enter closes the keyboard and consumes the action; other actions fall
        // through to default handling.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                KeyBoardUtil.hideKeyboard(mEditText);
                return true;
            }
            return false;
        });

        mAQuery.id(R.id.btnSave).text("Done").clicked(doneButton -> {
            // Clearing the query first resets the adapter to the full list, then the selection is
            // delivered and the dialog closes.
            mEditText.setText("");
            if (mSearchSelectionListener != null) {
                mSearchSelectionListener.onItemSelected(mSelectedItems);
            }
            dismiss();
        });

        mAQuery.id(R.id.btnCancel).clicked(cancelButton -> {
            // Cancel skips the listener; changes already made to mSelectedItems are not undone
            // here.
            mEditText.setText("");
            dismiss();
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is applied in onStart, once the dialog exists.
        DialogUtil.setDialogFragmentLayout(getDialog());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only if it is this one, so a newer instance is not lost.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Package-private; SearchUtil sets it right after show.
     */
    void setSelectionListener(SearchSelectionListener listener) {
        mSearchSelectionListener = listener;
    }

    public void setSearchType(MultipleSelectionTypeEnum selectedEnumType) {
        this.mSelectedEnumType = selectedEnumType;
    }

    /**
     * Each call creates a new adapter over the given list and attaches it in place of the previous
     * one.
     */
    private void setupAdapter(ArrayList<Object> items) {
        RecyclerViewAdapter mRecyclerViewAdapter = new RecyclerViewAdapter<Object>(items) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View itemLayout = ListItemUtil
                        .getInflatedLayout(getActivity(), R.layout.multi_selection_item_layout, parent);
                return new ItemViewHolder(itemLayout);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder viewHolder, Object item) {
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // The description starts hidden because holders are recycled and may carry the
                // previous row's visibility.
                holder.itemDescTV.setVisibility(View.GONE);
                String description = "";
                try {
                    // The toString text is split on line breaks: the first line becomes the name
                    // and the rest are joined through Util.appendNewLine into the description, so
                    // Alpha, Beta and Gamma on three lines show Alpha as the name.
                    final String[] splitStrings = item.toString().split("\\r?\\n");
                    holder.itemNameTV.setText(splitStrings[0]);
                    if (splitStrings.length > 1) {
                        for (int i = 1; i < splitStrings.length; i++) {
                            description = Util.appendNewLine(description);
                            description += splitStrings[i];
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    holder.itemNameTV.setText(item.toString());
                }

                // The description is shown only when there is text for it, which comes from items
                // with more than one line.
                if (TextUtils.isAnyValidValues(description)) {
                    holder.itemDescTV.setVisibility(View.VISIBLE);
                    holder.itemDescTV.setText(description);
                }

                // Check state is recomputed from mSelectedItems on every bind, so recycled rows
                // show the right state.
                holder.mItemCheckBox.setChecked(isItemPreSelected(item));
                // A direct checkbox click has already toggled the box, so its new state is passed
                // on; row and name taps go through updateCheckBox instead.
                holder.mItemCheckBox.setOnClickListener(view -> handleSelectedItems(holder.mItemCheckBox.isChecked(), item));
                holder.itemView.setOnClickListener(view -> updateCheckBox(item, holder));
                holder.itemNameTV.setOnClickListener(view -> updateCheckBox(item, holder));
            }
        };
        mContactsRecyclerView.setAdapter(mRecyclerViewAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mContactsRecyclerView);
    }

    /**
     * Flips the checkbox for row and name taps, then records the new state the same way a direct
     * checkbox click does.
     */
    private void updateCheckBox(Object item, ItemViewHolder holder) {
        holder.mItemCheckBox.setChecked(!holder.mItemCheckBox.isChecked());
        handleSelectedItems(holder.mItemCheckBox.isChecked(), item);
    }

    /**
     * Finds the first matching entry; unchecking removes it by index and checking adds the item
     * only if it is absent, so nothing is added twice. When the selection list is not valid, the
     * item is added whatever isChecked is.
     */
    private void handleSelectedItems(boolean isChecked, Object item) {
        if (ListUtil.isValidList(mSelectedItems)) {
            boolean isExist = false;
            // Counts the entries before the match, so after the loop it holds the match's
            // position; a match at the third entry leaves it at 2.
            int deleteIndex = 0;
            for (Object mObject : mSelectedItems) {
                isExist = checkIsItemExist(mObject, item);
                if (isExist)
                    break;
                deleteIndex++;
            }
            if (isExist && !isChecked) {
                mSelectedItems.remove(deleteIndex);
            }

            if (!isExist && isChecked) {
                mSelectedItems.add(item);
            }
        } else
            mSelectedItems.add(item);
        // The exclusivity rules and the list refresh run after every change, even when nothing was
        // added or removed.
        handleSelectionForTypeRaceEthnicity(item);
    }

    private void handleSelectionForTypeRaceEthnicity(Object item) {
        // Only for race and ethnicity selections are Declined to Specify and Unknown made
        // exclusive of the other choices.
        if (MultipleSelectionTypeEnum.DEMOGRAPHICS_RACE.equals(mSelectedEnumType)
                || MultipleSelectionTypeEnum.DEMOGRAPHICS_ETHNICITY.equals(mSelectedEnumType)) {
            // Tapping one of those two options removes every entry with different text; this also
            // runs on uncheck, so unchecking Unknown after it was removed leaves the list empty.
            if (item.toString().equalsIgnoreCase("Declined to Specify")
                    || item.toString().equalsIgnoreCase("Unknown")) {
                Iterator<Object> iterator = mSelectedItems.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    if (!object.toString().equalsIgnoreCase(item.toString())) {
                        iterator.remove();
                    }
                }
            } else {
                // Tapping any other option drops Declined to Specify and Unknown; for example
                // choosing OptionA after Unknown leaves only OptionA.
                Iterator<Object> iterator = mSelectedItems.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    if (object.toString().equalsIgnoreCase("Declined to Specify")
                            || object.toString().equalsIgnoreCase("Unknown")) {
                        iterator.remove();
                    }
                }
            }
        }
        // Redraws all rows so the checkboxes reflect the removals made above.
        if (mContactsRecyclerView != null && mContactsRecyclerView.getAdapter() != null) {
            mContactsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * When item has a valid FieldUtil id, entries match by id ignoring case, and an entry without
     * an id never matches; otherwise the toString texts are compared ignoring case.
     */
    private boolean checkIsItemExist(Object mObject, Object item) {
        String idValue = FieldUtil.getIdValue(item);
        if (TextUtils.isValidValues(idValue)) {
            String existingId = FieldUtil.getIdValue(mObject);
            return TextUtils.isValidValues(existingId) && idValue.equalsIgnoreCase(existingId);
        } else {
            return mObject.toString().equalsIgnoreCase(item.toString());
        }
    }

    /**
     * Linear scan of the selection using the same matching rule as handleSelectedItems.
     */
    private boolean isItemPreSelected(Object item) {
        if (ListUtil.isValidList(mSelectedItems)) {
            for (Object mObject : mSelectedItems) {
                if (checkIsItemExist(mObject, item))
                    return true;
            }
        }
        return false;
    }

    /**
     * Keyboard show and hide events pass the bottom button bar's id to the base class's
     * handleKeyboard.
     */
    @Override
    public void showHideKeyboard(boolean mIsShowKeyboard) {
        handleKeyboard(mIsShowKeyboard, R.id.llBottomButtons);
    }

    /**
     * Holder for one row: the name, the optional description and the checkbox, looked up once per
     * inflated view.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView itemNameTV;

        CheckBox mItemCheckBox;

        TextView itemDescTV;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemNameTV = (TextView) itemView.findViewById(R.id.textViewName);
            itemDescTV = (TextView) itemView.findViewById(R.id.textViewDescription);
            mItemCheckBox = (CheckBox) itemView.findViewById(R.id.checkBoxMembers);
        }
    }
}
