/*
 * Shows the caregiver access options as a two-level list that stays expanded and lets the user
 * switch each option's allowed value between 1 and 0. All data lives in the shared
 * AddCareGiverDataModel singleton's accessList. getData returns that list, and the adapter reads
 * and writes it in place. Each change, whether from a row, a checkbox or the menu item, goes
 * through the adapter, which redraws the list, retitles the Select All item from isAllItemChecked
 * and sets the static isListModified flag. The relabeled button only pops back, because the
 * changes have already been written into the model.
 */
package org.lanvalio.chaaps.fragments.Caregivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.AddCareGiverDataModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.util.AdapterUtil;
import org.lanvalio.chaaps.util.ListUtil;

public class CareGiverAccessListFragment extends BaseFragment {

    /**
     * Static, so it outlives this fragment instance. Every change sets it to true and nothing here
     * resets it, so other code can read it to learn the access list was edited.
     */
    public static boolean isListModified = false;
    private ExpandableListView accessListView;
    AccessListViewAdapter mAccessListViewAdapter;
    /**
     * Kept so the title can be changed after each toggle; it is assigned only once the options
     * menu has been created.
     */
    private MenuItem mSelectAllMenu;

    public static CareGiverAccessListFragment newInstance() {
        CareGiverAccessListFragment fragment = new CareGiverAccessListFragment();
        return fragment;
    }

    public CareGiverAccessListFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.care_giver_access_menu, menu);
        mSelectAllMenu = menu.findItem(R.id.action_select_all);
        // Sets the first title from the current data, so opening the screen with every option
        // allowed already offers Deselect All.
        updateSelectAllMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action is chosen from the item's current title, not from a stored flag. "Select All"
        // sets every option to 1 and "Deselect All" sets every one to 0; the adapter then retitles
        // the item from the data again.
        if (item.getItemId() == R.id.action_select_all) {
            if (item.getTitle().equals("Select All")) {
                item.setTitle("Deselect All");
                mAccessListViewAdapter.updateItemSelection(true);
            } else if (item.getTitle().equals("Deselect All")) {
                item.setTitle("Select All");
                mAccessListViewAdapter.updateItemSelection(false);
            }
        }
        // Returning false leaves the event unconsumed, so normal menu processing continues after
        // this handler.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_care_giver_access, container, false);
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accessListView = mAQuery.id(R.id.care_giver_access_listView).getExpandableListView();
        setAccessListAdapter();
        // The save button is hidden and the cancel button is relabeled Save; tapping it only pops
        // back.
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.btnCancel).text("Save").clicked(v -> {
            popupBack();
        });
    }

    private void setAccessListAdapter() {
        mAccessListViewAdapter = new AccessListViewAdapter();
        accessListView.setAdapter(mAccessListViewAdapter);

        // Returning true consumes group clicks, so the user can never collapse the groups expanded
        // below.
        accessListView.setOnGroupClickListener((adapterView, view, groupPosition, id) -> {
            // Disable every expandable group click
            return true;
        });
        // A tap anywhere on a child row toggles the same option as a tap on its checkbox.
        accessListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {

            AccessListViewAdapter adapter = (AccessListViewAdapter) accessListView.getExpandableListAdapter();
            adapter.setCheckedOption(groupPosition, childPosition);
            return true;
        });
        // Runs after setAdapter because the group count is read from the adapter that has just
        // been attached.
        expandAllGroups();
    }


    private void expandAllGroups() {
        ExpandableListAdapter adapter = accessListView.getExpandableListAdapter();
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            accessListView.expandGroup(i);
        }
    }

    /**
     * Walks every option of every group and stops at the first one whose allowed value is exactly
     * 0; any other value counts as checked. Lists that ListUtil.isValidList rejects are skipped,
     * so with no data this returns true and the menu reads Deselect All.
     */
    public boolean isAllItemChecked() {
        if (ListUtil.isValidList(getData())) {
            for (CareGiverAccessListModel.CareGiverAccessItem group : getData()) {
                if (ListUtil.isValidList(group.optionList)) {
                    for (CareGiverAccessListModel.CareGiverAccessOption child : group.optionList) {
                        if (child.allowed == 0) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


    /*
     * This method utilize the viewHolder pattern, which mean look for an initiated
     * and reused view and only create a new one, if no view is found.
     */
    private class AccessListViewAdapter extends BaseExpandableListAdapter {

        LayoutInflater mInflater;

        public AccessListViewAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // For a given row position, return a view to display.
            // convertView refers to a view that might be reused. Null if there is
            // no existing view which could be reused.
            CareGiverAccessListModel.CareGiverAccessItem item = getGroup(groupPosition);
            GroupRowViewHolder holder;
            // check if there is an existing view that we can reuse
            if (convertView == null) {
                // no view to re-use, create new
                holder = new GroupRowViewHolder();
                // Inflate a view from XML
                convertView = mInflater.inflate(R.layout.caregiver_access_group_item, null, false);
                // The holder keeps the title view, so a reused row skips the lookup.
                holder.title_textView = (TextView) convertView.findViewById(R.id.textViewHeaderTitle);
                convertView.setTag(holder);
            } else {
                // re-use existing view
                holder = (GroupRowViewHolder) convertView.getTag();
            }
            // The title is set on every call because a reused row may still show another group's
            // title.
            holder.title_textView.setText(item.title);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            CareGiverAccessListModel.CareGiverAccessOption child = getChild(groupPosition,
                    childPosition);
            ChildRowViewHolder holder;
            // check if there is an existing view that we can reuse
            if (convertView == null) {
                // no view to re-use, create new
                holder = new ChildRowViewHolder();
                // Inflate a view from XML
                convertView = mInflater.inflate(R.layout.caregiver_access_list_item, null, false);
                holder.option_textView = (TextView) convertView.findViewById(R.id
                        .access_list_child_title);
                holder.option_checkbox = (CheckBox) convertView.findViewById(R.id
                        .access_list_child_checkbox);
                convertView.setTag(holder);
            } else {
                // re-use existing view
                holder = (ChildRowViewHolder) convertView.getTag();
            }
            holder.option_textView.setText(child.getTitle());
            // Only allowed == 1 draws a checked box; any other value is shown unchecked.
            boolean isSelected = false;
            if (child.allowed == 1) {
                isSelected = true;
            }
            holder.option_checkbox.setChecked(isSelected);

            // The listener is replaced on each bind, so a recycled checkbox toggles the position
            // it now shows, not the one it was first built for.
            holder.option_checkbox.setOnClickListener(v -> {
                setCheckedOption(groupPosition, childPosition);
            });
            return convertView;
        }

        /**
         * Flips one option: 1 becomes 0, and any other value, such as 0, becomes 1. It then
         * retitles the menu item, redraws the list so the checkbox matches, and marks the list as
         * modified.
         */
        public void setCheckedOption(int groupPosition, int childPosition) {
            boolean isSelected = false;
            int allowed = getData().get(groupPosition).optionList.get(childPosition).allowed;
            if (allowed == 1) {
                isSelected = true;
            }
            int status = isSelected ? 0 : 1;
            getData().get(groupPosition).optionList.get(childPosition).allowed =
                    status;
            updateSelectAllMenu();
            notifyDataSetChanged();
            isListModified = true;
        }

        /**
         * Writes 1 or 0 to every option in every group, then refreshes the menu title and the list
         * the same way a single toggle does.
         */
        public void updateItemSelection(boolean toSelect) {
            if (ListUtil.isValidList(getData())) {
                for (CareGiverAccessListModel.CareGiverAccessItem group : getData()) {
                    if (ListUtil.isValidList(group.optionList)) {
                        for (CareGiverAccessListModel.CareGiverAccessOption child : group.optionList) {
                            child.allowed =
                                    toSelect ? 1 : 0;
                        }
                    }
                }
            }
            updateSelectAllMenu();
            notifyDataSetChanged();
            isListModified = true;
        }

        /**
         * Children must be selectable so the child click listener set in setAccessListAdapter
         * receives row taps.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The ids below are plain positions, so they are not stable when the data changes.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }


        @Override
        public CareGiverAccessListModel.CareGiverAccessOption getChild(int groupPosition, int childPosition) {
            return getData().get(groupPosition).optionList.get(childPosition);
        }


        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getData().get(groupPosition).optionList.size();
        }


        @Override
        public CareGiverAccessListModel.CareGiverAccessItem getGroup(int groupPosition) {
            return getData().get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Counted through AdapterUtil over the same list that getData returns, while the other
            // accessors index that list directly.
            return AdapterUtil.getItemCount(AddCareGiverDataModel.getInstance().accessList);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


    }


    /**
     * The title always comes from the data. If one toggle checks the last unchecked option, the
     * item switches to Deselect All.
     */
    private void updateSelectAllMenu() {
        if (isAllItemChecked()) {
            mSelectAllMenu.setTitle("Deselect All");
        } else {
            mSelectAllMenu.setTitle("Select All");
        }
    }

    /**
     * View holder for the views we need access to
     */
    private class GroupRowViewHolder {

        public TextView title_textView;

    }

    private class ChildRowViewHolder {

        public TextView option_textView;
        public CheckBox option_checkbox;

    }

    /**
     * Returns the singleton's list itself, so writes made through the adapter change the shared
     * model.
     */
    public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> getData() {
        return AddCareGiverDataModel.getInstance().accessList;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Access", true);
    }

}
