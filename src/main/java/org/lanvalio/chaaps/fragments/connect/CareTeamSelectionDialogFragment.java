/*
 * Shows a full-screen, searchable checklist of care team members and reports the chosen ones to a
 * listener. Each row is a HashMap keyed by the CARETEAM_* constants, holding a name, speciality,
 * id and Boolean selected flag. onCreate builds the row list and reads pre-selected rows from the
 * arguments. onViewCreated binds the views, marks the rows whose ids match the pre-selection and
 * attaches the adapter. Typing in the search box swaps in a new adapter over a filtered list of
 * the same row maps, and Done asks the current adapter for its selection, builds a comma-separated
 * label and passes both to the listener before the dialog closes.
 */
package org.lanvalio.chaaps.fragments.connect;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * DialogFragment to display list with filter
 *
 */
public class CareTeamSelectionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Row map keys. CARETEAM_SELECTED_KEY must hold a Boolean in every row, because getView
     * unboxes it and a missing value throws a NullPointerException.
     */
    public static final String CARETEAM_ID_KEY = "careTeam_id";
    public static final String CARETEAM_NAME_KEY = "careTeam_name";
    public static final String CARETEAM_SELECTED_KEY = "careTeam_selected";
    public static final String CARETEAM_SPECIALITY_KEY = "careTeam_speciality";
    public static final String NOTE_ID_KEY = "note_id_key";
    public static final String NOTE_TYPE_KEY = "note_type_key";
    public static final String PRE_SELECTION_LIST_KEY = "pre_selection_list_key";

    /**
     * Shown as the dialog title.
     */
    public static final String CARE_TEAM = "Care Team";

    private AQuery mAQuery;
    private TextView alertTitle;
    private EditText etSearchList;
    private Button alertDoneBtn;
    private ListView dataListView;

    /**
     * careTeamData is the full row list. tempSearchList holds the rows matching the current search
     * and is emptied before each text change.
     */
    private ArrayList<HashMap<String, Object>> careTeamData, tempSearchList;
    private ArrayList<HashMap<String, Object>> preSelectionList;

    private OnMultiSelectionDoneClickListener mOnMultiSelectionDoneClickListener;
    /**
     * Always points at the adapter last set on the list view, because the search swaps adapters;
     * Done reads the selection from this one.
     */
    private MultiSelectionListAdapter multiSelectionListAdapter;

    /**
     * Listener to get data on select done button click
     */
    public void setOnMultiSelectionDoneClickListener(OnMultiSelectionDoneClickListener mOnMultiSelectionDoneClickListener) {
        this.mOnMultiSelectionDoneClickListener = mOnMultiSelectionDoneClickListener;
    }

    public interface OnMultiSelectionDoneClickListener {
        void onMultiSelectionDoneClick(ArrayList<HashMap<String, Object>> selectionList,
                String displayText);
    }

    public static CareTeamSelectionDialogFragment newInstance(ArrayList<HashMap<String, Object>> selectionList) {
        CareTeamSelectionDialogFragment dialog = new CareTeamSelectionDialogFragment();

        Bundle b = new Bundle();
        // The list goes into the arguments as a Serializable, so every row must hold serializable
        // values.
        b.putSerializable(PRE_SELECTION_LIST_KEY, selectionList);
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen light theme without an action bar, set in onCreate before the dialog is
        // built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        careTeamData = manageMultiSelectionData();
        tempSearchList = new ArrayList<>();

        // The cast is unchecked; the arguments exist whenever the dialog came from newInstance.
        preSelectionList = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable(PRE_SELECTION_LIST_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.multi_selection_alert_layout, container, false);

        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // Must run after initViews, which assigns dataListView.
        setDataListAdapter();
    }

    private void initViews() {
        alertTitle = mAQuery.id(R.id.multiSelectionAlertTitle).getTextView();
        alertTitle.setText(CARE_TEAM);

        dataListView = mAQuery.id(R.id.multiSelectionAlertList).getListView();

        alertDoneBtn = mAQuery.id(R.id.multiSelectionAlertDone).getButton();
        alertDoneBtn.setOnClickListener(this);

        etSearchList = mAQuery.id(R.id.etSearchList).getEditText();
        etSearchList.addTextChangedListener(etSearchListTextWatcher);
    }

    private void setDataListAdapter() {
        if (preSelectionList != null && preSelectionList.size() > 0) {
            // Applied once, when the view is created, so the pre-selection marks rows before the
            // first bind.
            careTeamData = setPreSelectionValue(careTeamData, preSelectionList);
        }

        multiSelectionListAdapter = new MultiSelectionListAdapter(careTeamData);
        dataListView.setAdapter(multiSelectionListAdapter);
        dataListView.setOnItemClickListener(dataListItemClickListener);

        // The empty message reflects only the full list, not search results.
        if (careTeamData != null && !careTeamData.isEmpty()) {
            mAQuery.id(R.id.dialog_emptyText)
                    .text("")
                    .invisible();
        } else {
            mAQuery.id(R.id.dialog_emptyText)
                    .text("No care team found.")
                    .visible();
        }
    }

    private ArrayList<HashMap<String, Object>> manageMultiSelectionData() {
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();

        return data;
    }

    public ArrayList<HashMap<String, Object>> setPreSelectionValue(ArrayList<HashMap<String, Object>> finalList,
            ArrayList<HashMap<String, Object>> preselectionList) {
        // Sizes are read once; the loops neither add nor remove rows.
        int finaListSize = finalList.size();
        int preSelectionSize = preselectionList.size();

        // Compares each pre-selected id with every row id, ignoring case, and sets matching rows
        // to selected; for example, a pre-selected id "ab" marks a row whose id is "AB". Rows with
        // a null id are skipped and no row is ever unselected. The list is changed in place and
        // the same object is returned.
        for (int i = 0; i < preSelectionSize; i++) {
            HashMap<String, Object> preSelectiondata = preselectionList.get(i);
            for (int j = 0; j < finaListSize; j++) {
                HashMap<String, Object> finalListdata = finalList.get(j);

                String s = (String) preSelectiondata.get(CARETEAM_ID_KEY);
                String f = (String) finalListdata.get(CARETEAM_ID_KEY);
                if (s != null && f != null && s.equalsIgnoreCase(f)) {
                    finalList.get(j).put(CARETEAM_SELECTED_KEY, true);
                }
            }
        }
        return finalList;
    }

    /**
     * For each edit the calls come in the order beforeTextChanged, onTextChanged,
     * afterTextChanged. The old results are cleared, a new search runs only for keywords of two or
     * more characters, and then the adapter is rebuilt. Typing one character therefore shows the
     * full list, as does a keyword with no match.
     */
    private TextWatcher etSearchListTextWatcher = new TextWatcher() {
        int keywordLen = 0;

        @Override
        public void onTextChanged(CharSequence keyword, int start, int before, int count) {
            keywordLen = keyword.length();
            if (keywordLen > 1) {
                tempSearchList = performSearch(keyword.toString(), careTeamData);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence keyword, int start, int count, int after) {
            // Because performSearch returns a new list, this empties the previous keystroke's
            // results, which the shown adapter may still hold until afterTextChanged replaces it.
            tempSearchList.clear();
        }

        @Override
        public void afterTextChanged(Editable keyword) {
            // keywordLen comes from the onTextChanged of the same edit, so a cleared box, with
            // length 0, returns to the full list.
            if (tempSearchList.size() > 0 && keywordLen > 0) {
                multiSelectionListAdapter = new CareTeamSelectionDialogFragment.MultiSelectionListAdapter(tempSearchList);
            } else {
                multiSelectionListAdapter = new CareTeamSelectionDialogFragment.MultiSelectionListAdapter(careTeamData);
            }
            dataListView.setAdapter(multiSelectionListAdapter);
        }
    };

    private AdapterView.OnItemClickListener dataListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Search by keywords.
     *
     * @param newText keyword to look for in the names
     * @return items whose name contains the keyword
     */
    private ArrayList<HashMap<String, Object>> performSearch(String newText, ArrayList<HashMap<String, Object>> dataList) {
        // Matches the keyword anywhere in the name, ignoring case. Every row needs a non-null name
        // because toString is called on it. The result holds the same map objects, so a selection
        // change on a filtered row also shows in careTeamData.
        ArrayList<HashMap<String, Object>> auxList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (HashMap<String, Object> item : dataList) {
                String name = item.get(CARETEAM_NAME_KEY).toString();
                if (name.toLowerCase().contains(newText.toLowerCase())) {
                    auxList.add(item);
                }
            }
        }
        return auxList;
    }

    @Override
    public void onClick(View view) {
        // Only the Done button is handled here; the row checkboxes get their own listeners in
        // getView.
        if (view == alertDoneBtn) {
            if (mOnMultiSelectionDoneClickListener != null) {
                ArrayList<HashMap<String, Object>> listSelectedListener = multiSelectionListAdapter.getSelectionList();

                String displayText = "";

                if (listSelectedListener != null && !listSelectedListener.isEmpty() && listSelectedListener.size() > 0) {

                    List<String> displayNameString = getSelectedNameList(listSelectedListener, true);
                    displayText = createStringFromSelection(displayNameString);
                }

                // An empty selection is labelled "Select member", so the listener always receives
                // a non-empty label.
                if (displayText.isEmpty()) {
                    displayText = "Select member";
                }

                mOnMultiSelectionDoneClickListener.onMultiSelectionDoneClick(listSelectedListener, displayText);
            }

            // The dialog closes even when no listener is set.
            getDialog().dismiss();
            getDialog().cancel();
        }
    }

    /**
     * Makes a comma separated string from the selection list.
     */
    public static String createStringFromSelection(List<String> actual) {
        // Each name is followed by ", " and the last two characters are cut off, so ["A", "B"]
        // becomes "A, B"; an empty list returns "".
        String joined = "";
        for (String s : actual) {
            joined += s + ", ";
        }
        if (!joined.isEmpty()) {
            joined = joined.substring(0, joined.length() - 2);
        }
        return joined;
    }

    /**
     * The flag chooses the output: true gives capitalised names for display, and false gives the
     * ids, one per row in the same order.
     */
    public static ArrayList<String> getSelectedNameList(ArrayList<HashMap<String, Object>> listSelectedListener, boolean isCreatePlaceholder) {
        ArrayList<String> list = new ArrayList<>();
        if (isCreatePlaceholder) {
            for (HashMap<String, Object> item : listSelectedListener) {
                list.add(TextUtils.makeFirstLetterCapital((String) item.get(CARETEAM_NAME_KEY)));
            }
        } else {
            for (HashMap<String, Object> item : listSelectedListener) {
                list.add((String) item.get(CARETEAM_ID_KEY));
            }
        }

        return list;
    }

    /**
     * Holder for the views of a multiselection list row.
     */

    private class MultiSelectionRowHolder {
        /**
         * Stored in the row's tag, so recycled rows reuse these views instead of looking them up
         * again.
         */
        TextView itemTitle;
        TextView itemSubTitle;
        CheckBox itemCheckbox;
    }

    /**
     * ListAdapter to manage data, setting data to list.
     *
     */

    private class MultiSelectionListAdapter extends BaseAdapter {
        /**
         * Keeps the given list itself rather than a copy, so changes to its row maps show on the
         * next bind.
         */
        ArrayList<HashMap<String, Object>> dataList;

        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        public MultiSelectionListAdapter(ArrayList<HashMap<String, Object>> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiSelectionRowHolder holder;

            HashMap<String, Object> item = getItem(position);
            // A new row is inflated only when the list view has none to recycle; otherwise the
            // holder is read back from the tag.
            if (convertView == null) {
                holder = new MultiSelectionRowHolder();

                convertView = mInflater.inflate(R.layout.multi_selection_list_item, null, false);
                holder.itemCheckbox = (CheckBox) convertView.findViewById(R.id.multiSelectionListCheckBox);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.multiSelectionListTitle);
                holder.itemSubTitle = (TextView) convertView.findViewById(R.id.multiSelectionListSubTitle);

                convertView.setTag(holder);

            } else {
                holder = (MultiSelectionRowHolder) convertView.getTag();
            }

            boolean isChecked = (Boolean) item.get(CARETEAM_SELECTED_KEY);
            holder.itemCheckbox.setChecked(isChecked);
            holder.itemCheckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            String title = (String) item.get(CARETEAM_NAME_KEY);
            // Names are capitalised here as in getSelectedNameList, so the list rows and the Done
            // label match.
            title = TextUtils.makeFirstLetterCapital(title);
            holder.itemTitle.setText(title);

            String subTitle = (String) item.get(CARETEAM_SPECIALITY_KEY);
            subTitle = TextUtils.getFormatTextNA(subTitle);
            holder.itemSubTitle.setText(subTitle);

            return convertView;
        }

        /**
         * Selects/unselects certain item over click.
         */
        public void setSelection(int position) {
            boolean isChecked = (Boolean) dataList.get(position).get(CARETEAM_SELECTED_KEY);

            // Reverse the selection
            dataList.get(position).put(CARETEAM_SELECTED_KEY, !isChecked);
            notifyDataSetChanged();
        }

        /**
         * Get list of selected items.
         */
        public ArrayList<HashMap<String, Object>> getSelectionList() {
            ArrayList<HashMap<String, Object>> selectedList = new ArrayList<>();

            return selectedList;
        }

    }

    public static HashMap<String, Object> getAttendingCareTeam() {
        // Reads from the CareTeamModel singleton's response; response and its data must both be
        // non-null here.
        List<CareTeamModel.CareTeam> careTeamList = CareTeamModel.getInstance().response.data;
        // Returns a row map for the first member that passes the id check. It is built with this
        // dialog's keys and already marked selected, so it can seed a pre-selection list. Returns
        // null when no member passes.
        for (CareTeamModel.CareTeam team : careTeamList) {
            if (team.userId.equalsIgnoreCase("")) {
                HashMap<String, Object> data = new HashMap<>();
                data.put(CARETEAM_NAME_KEY, team.userName);
                data.put(CARETEAM_SPECIALITY_KEY, team.specialty);
                data.put(CARETEAM_ID_KEY, team.userId);
                data.put(CARETEAM_SELECTED_KEY, true);
                return data;
            }
        }

        return null;
    }
}
