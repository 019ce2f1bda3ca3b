/*
 * Shows care giver access options as an expandable list of groups, each holding checkbox options,
 * and lets the user toggle them one at a time or all at once from the menu. All data lives in the
 * shared CareGiverAccessListModel. The adapter reads groups and options from it on every call, and
 * each toggle writes the allowed flag back into it, which is where AddCareGiverFragment later
 * collects the selection. The static isListModified flag records a user change; while it is set
 * and the cached model is valid, reopening the screen reuses that data instead of fetching. The
 * menu title doubles as the select-all state and is recomputed after each change.
 */
package org.lanvalio.chaaps.fragments.caregiverOld;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.CareGiverService;
import org.lanvalio.chaaps.util.ListUtil;

/**
 * Display the care giver access list
 */
public class CareGiverAccessListFragment extends BaseFragment {

    private CareGiverService mCareGiverService;
    private ExpandableListView accessListView;
    /**
     * Stays empty unless the arguments supply an id, and is passed unchanged to getAccessList.
     */
    private String careGiverId = "";
    private AccessListViewAdapter mAccessListViewAdapter;
    /**
     * Static, so it outlives this fragment. Any toggle or select-all sets it, and
     * AddCareGiverFragment clears it after a successful save.
     */
    public static boolean isListModified = false;
    private MenuItem mSelectAllMenu;

    private final static String CARE_GIVER_ID_KEY = "care_giver_id_key";

    public static CareGiverAccessListFragment newInstance(String careGiverId) {
        CareGiverAccessListFragment fragment = new CareGiverAccessListFragment();
        Bundle args = new Bundle();
        args.putString(CARE_GIVER_ID_KEY, careGiverId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears existing items first so only this screen's menu is shown.
        menu.clear();
        menuInflater.inflate(R.menu.care_giver_access_menu, menu);
        mSelectAllMenu = menu.findItem(R.id.action_select_all);
        // Gives the new menu item a title that matches the current selection.
        updateSelectAllMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select_all) {
            // Toggle every option from the menu title
            if (mAccessListViewAdapter != null) {
                // The title text acts as the state. "Select All" ticks every option and flips the
                // title to "Deselect All", and "Deselect All" does the reverse. Nothing happens
                // until the adapter exists, which is only after the list has been shown.
                if (item.getTitle().equals("Select All")) {
                    item.setTitle("Deselect All");
                    mAccessListViewAdapter.updateItemSelection(true);
                } else if (item.getTitle().equals("Deselect All")) {
                    item.setTitle("Select All");
                    mAccessListViewAdapter.updateItemSelection(false);
                }
            }
        }
        // Returning false lets the normal menu handling continue after this one.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read only when the arguments pass isValidArgs; otherwise it stays empty.
        if (isValidArgs()) {
            careGiverId = getArgStr(CARE_GIVER_ID_KEY);
        }
        mCareGiverService = new CareGiverService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_care_giver_access, container, false);
        mAQuery = new AQuery(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set ExpandableListView adapter
        accessListView = (mAQuery.id(R.id.care_giver_access_listView)).getExpandableListView();

        // Reuses the cached options only when the user has changed them and the model is still
        // valid. Otherwise the list is fetched again, which discards earlier ticks.
        if (isListModified && CareGiverAccessListModel.getInstance().isValidData()) {
            setAccessListAdapter();
        } else {
            getCareGiverAccessList();
        }
    }

    /**
     * Send request to server to get the care giver access list
     */
    private void getCareGiverAccessList() {
        // Empties the cached options before the request, so the previous selection is not kept
        // while the new list loads.
        if (CareGiverAccessListModel.getInstance().response.accessList != null) {
            CareGiverAccessListModel.getInstance().response.accessList.clear();
        }
        mCareGiverService.getAccessList(careGiverId, new CallBack(this, "careGiverAccessListCallBack"), true);
    }

    public void careGiverAccessListCallBack(Object sender, Object result) {
        CareGiverAccessListModel.getInstance().setList((CareGiverAccessListModel) result);
        // The code is turned into text before comparing, so a missing code becomes "null" and
        // counts as a failure, as does a valid code with invalid data.
        if (("" + CareGiverAccessListModel.getInstance().response.code).equalsIgnoreCase("0") && CareGiverAccessListModel.getInstance().isValidData()) {
            setAccessListAdapter();
        } else {
            showToast("Error occur while loading care giver access list. Try again.");
        }
    }

    /**
     * Set the adapter and click listeners, then expand all groups
     */
    private void setAccessListAdapter() {
        // A new adapter is built for each load; it holds no data of its own and reads the shared
        // model directly.
        mAccessListViewAdapter = new AccessListViewAdapter();
        accessListView.setAdapter(mAccessListViewAdapter);
        // Consumes group clicks so the groups expanded below can never be collapsed.
        accessListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // Tapping anywhere on an option row toggles it, the same as tapping its checkbox.
        accessListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            ((AccessListViewAdapter) accessListView.getExpandableListAdapter()).setCheckedOption(groupPosition, childPosition);
            return true;
        });
        expandAllGroups();
    }

    private void expandAllGroups() {
        // Expands every group so all options are visible at once.
        int groupCount = ((AccessListViewAdapter) accessListView.getExpandableListAdapter()).getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            accessListView.expandGroup(i);
        }
    }

    private class AccessListViewAdapter extends BaseExpandableListAdapter {
        LayoutInflater mInflater;

        public AccessListViewAdapter() {
            super();
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getGroupCount() {
            // Counts come straight from the shared model, so changes made there appear after
            // notifyDataSetChanged.
            return CareGiverAccessListModel.getInstance().response.accessList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return CareGiverAccessListModel.getInstance().response.accessList.get(groupPosition).optionList.size();
        }

        @Override
        public CareGiverAccessListModel.CareGiverAccessItem getGroup(int groupPosition) {
            return CareGiverAccessListModel.getInstance().response.accessList.get(groupPosition);
        }

        @Override
        public CareGiverAccessListModel.CareGiverAccessOption getChild(int groupPosition, int childPosition) {
            return CareGiverAccessListModel.getInstance().response.accessList.get(groupPosition).optionList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is only the position inside its group, so ids repeat across groups;
            // this matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            CareGiverAccessListModel.CareGiverAccessItem careGiverAccessItem = getGroup(groupPosition);
            GroupRowViewHolder rowViewHolder;

            // A new row gets a holder stored in its tag. A recycled row reuses that holder instead
            // of looking up its views again.
            if (view == null) {
                rowViewHolder = new GroupRowViewHolder();
                view = mInflater.inflate(R.layout.care_giver_access_list_group_item, null, false);
                rowViewHolder.title_textView = (TextView) view.findViewById(R.id.access_list_group_title_textView);
                view.setTag(rowViewHolder);
            } else {
                rowViewHolder = (GroupRowViewHolder) view.getTag();
            }

            // Update group title
            rowViewHolder.title_textView.setText(careGiverAccessItem.title);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            CareGiverAccessListModel.CareGiverAccessOption careGiverAccessOption = getChild(groupPosition, childPosition);
            ChildRowViewHolder rowViewHolder;

            if (view == null) {
                rowViewHolder = new ChildRowViewHolder();
                view = mInflater.inflate(R.layout.care_giver_access_list_child_item, null, false);
                rowViewHolder.option_textView = (TextView) view.findViewById(R.id.access_list_child_title);
                rowViewHolder.option_checkbox = (CheckBox) view.findViewById(R.id.access_list_child_checkbox);
                view.setTag(rowViewHolder);
            } else {
                rowViewHolder = (ChildRowViewHolder) view.getTag();
            }

            // Update child title
            rowViewHolder.option_textView.setText(careGiverAccessOption.getTitle());
            // Update check box status
            rowViewHolder.option_checkbox.setChecked(careGiverAccessOption.allowed == 1);

            // Option select checkbox click
            rowViewHolder.option_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions are captured at bind time, and the listener is replaced on every
                    // bind, so a recycled row toggles the option it currently shows.
                    setCheckedOption(groupPosition, childPosition);
                }
            });

            return view;
        }

        /**
         * Toggle the selection of a single option.
         */
        public void setCheckedOption(int groupPosition, int childPosition) {
            // A value of 1 becomes 0, and any other value, including 0, becomes 1.
            int allowed = CareGiverAccessListModel.getInstance().response.accessList.get(groupPosition).optionList.get(childPosition).allowed;
            CareGiverAccessListModel.getInstance().response.accessList.get(groupPosition).optionList.get(childPosition).allowed = (allowed == 1) ? 0 : 1;

            // update select all menu
            updateSelectAllMenu();
            // Update list
            notifyDataSetChanged();
            // Marks the cached selection as edited, so reopening the screen keeps it instead of
            // reloading.
            isListModified = true;
        }

        /**
         * Update select item from select and deselect all
         */
        public void updateItemSelection(boolean flag) {
            // Set all item to flag selection
            if (ListUtil.isValidList(CareGiverAccessListModel.getInstance().response.accessList)) {
                for (CareGiverAccessListModel.CareGiverAccessItem item : CareGiverAccessListModel.getInstance().response.accessList) {
                    if (ListUtil.isValidList(item.optionList)) {
                        for (CareGiverAccessListModel.CareGiverAccessOption option : item.optionList) {
                            // Overwrites every option in every group. Groups whose option list
                            // fails ListUtil.isValidList are skipped.
                            option.allowed = (flag ? 1 : 0);
                        }
                    }
                }
            }

            // update select all menu
            updateSelectAllMenu();
            // Update list
            notifyDataSetChanged();
            // A bulk change counts as an edit just like a single toggle.
            isListModified = true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class GroupRowViewHolder {
        TextView title_textView;
    }

    private class ChildRowViewHolder {
        TextView option_textView;
        CheckBox option_checkbox;
    }

    /**
     * Check if every item option is checked.
     *
     * @return true when no option is unchecked
     */
    public boolean isAllItemChecked() {
        // Starts true, so a missing or empty list counts as all checked. Only an allowed value of
        // exactly 0 counts as unchecked, and the break leaves only the current group's loop, which
        // still gives the same result.
        boolean selectAll = true;
        if (ListUtil.isValidList(CareGiverAccessListModel.getInstance().response.accessList)) {
            for (CareGiverAccessListModel.CareGiverAccessItem item : CareGiverAccessListModel.getInstance().response.accessList) {
                if (ListUtil.isValidList(item.optionList)) {
                    for (CareGiverAccessListModel.CareGiverAccessOption option : item.optionList) {
                        if (option.allowed == 0) {
                            selectAll = false;
                            break;
                        }
                    }
                }
            }
        }
        return selectAll;
    }

    /**
     * Update "Select All" menu title
     */
    private void updateSelectAllMenu() {
        // Title "Deselect All" when nothing is unchecked, "Select All" otherwise;
        // onOptionsItemSelected reads this title back as the toggle state.
        if (isAllItemChecked()) {
            mSelectAllMenu.setTitle("Deselect All");
        } else {
            mSelectAllMenu.setTitle("Select All");
        }
    }
}
