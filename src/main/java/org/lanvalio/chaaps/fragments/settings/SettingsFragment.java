/*
 * Settings screen that shows an expandable menu built by SettingsModel from the stored CCM status.
 * Taps on it are routed to other fragments, a password-change dialog, a PIN dialog, a CCM-revoke
 * confirmation or a lock-duration picker. onViewCreated must run first: it creates mAQuery and
 * mSettingService, which every later step uses. Server calls go through SettingService with a
 * CallBack naming a public method here by string, and those handlers load the reply into the
 * GeneralModel singleton and treat code "0" as success. The lock duration is kept in prefs as
 * seconds and shown as minutes or seconds by getMints, and ten quick taps on the version text call
 * SecurityUtils.clearSecurityFlags.
 */
package org.lanvalio.chaaps.fragments.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.termsandconditions.TermsAndConditionFragment;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.SettingsModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.SettingService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.SecurityUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.appBackground.LockScreen;

/**
 * Keeps the adapter and the password dialog in fields so that later callbacks can refresh or close
 * them.
 */
public class SettingsFragment extends BaseFragment {

    private SettingService mSettingService;
    private SettingListAdapter mSettingAdapter;
    /**
     * The change-password dialog last built; kept so the cancel button and updatePasswordCallBack
     * can close it.
     */
    private Dialog mPasswordDialog;
    /**
     * A single Toast reused by showUpdateToast, so repeated taps update its text instead of
     * queueing new toasts.
     */
    private Toast mToast;


    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {

        return new SettingsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is bound to this view here, and the three helper calls below all look up views
        // through it, so they must come after this line.
        mAQuery = new AQuery(getActivity(), view);
        mSettingService = new SettingService(getActivity());
        setSettingMenuAdapter();
        setVersionText();
        setVersionTextClicks();
    }

    private void setSettingMenuAdapter() {
        // CCM counts as present only when the stored status equals "active", ignoring case; any
        // other value builds the menu without CCM.
        boolean hasCCM = DocToMeApplication.prefs.getCCMStatus().equalsIgnoreCase("active");
        // Also called after a successful revoke, so a fresh adapter replaces the old one with the
        // menu for the new status.
        mSettingAdapter = new SettingListAdapter(SettingsModel.getInstance().createMenuData(hasCCM));
        mAQuery.id(R.id.setting_listView).getExpandableListView().setAdapter(mSettingAdapter);
        mAQuery.id(R.id.setting_listView).getExpandableListView().setOnGroupClickListener(settingListGroupClickListener);
        mAQuery.id(R.id.setting_listView).getExpandableListView().setOnChildClickListener(settingListChildClickListener);
    }

    private void setVersionText() {
        // Built from fixed literals plus the rights text, with a line break between them. The same
        // view later receives the touch listener from setVersionTextClicks.
        String versionText = "Version: " + "3.9.3" + " (" + 70 + ")" + " \n " + Util.getRightsReservedText();
        mAQuery.id(R.id.versionText).getTextView().setText(versionText);
    }


    /**
     * Returning true consumes the click, so these groups never expand. Any other title, such as
     * Security, returns false, and the list then expands or collapses that group to show its
     * sub-items.
     */
    ExpandableListView.OnGroupClickListener settingListGroupClickListener = (expandableListView, view, groupPosition, id) -> {
        SettingsModel.SettingMenuItem clickedMenuItem = (SettingsModel.SettingMenuItem) expandableListView.getExpandableListAdapter().getGroup(groupPosition);

        // Personal Detail is compared as a literal rather than through SettingUtil.
        if (clickedMenuItem.menuTitle.equalsIgnoreCase("Personal Detail")) {
            BaseActivity.replaceFragment(getActivity(), UpdateProfileFragment.newInstance());
            return true;
        } else if (clickedMenuItem.menuTitle.equalsIgnoreCase(SettingUtil.MENU_ACTIVE_SESSIONS)) {
            BaseActivity.replaceFragment(getActivity(), UsersSessionsListFragment.newInstance());
            return true;
        } else if (clickedMenuItem.menuTitle.equalsIgnoreCase(SettingUtil.MENU_LOCK_SCREEN_DURATION)) {
            showDurationDialog();
            return true;
        } else if (clickedMenuItem.menuTitle.equalsIgnoreCase(SettingUtil.MENU_ABOUT)) {
            BaseActivity.replaceFragment(getActivity(), TermsAndConditionFragment.newInstance(true));
            return true;
        }

        return false;
    };

    ExpandableListView.OnChildClickListener settingListChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(final ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

            SettingsModel.SettingSubMenuItem clickedMenuItem = (SettingsModel.SettingSubMenuItem) expandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition);

            // Disabled sub-items still reach this listener, so this check keeps them from acting.
            // The method returns false in every case, which leaves the default handling to the
            // list.
            if (clickedMenuItem.enabled) {
                if (clickedMenuItem.subMenuTitle.equalsIgnoreCase(SettingUtil.CHANGE_PASSWORD)) {
                    showChangePasswordDialog();
                } else if (clickedMenuItem.subMenuTitle.equalsIgnoreCase(SettingUtil.CHANGE_PIN)) {
                    UpdatePinDialogFragment.newInstance(false).show(getAct().getSupportFragmentManager(), Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN);
                } else if (clickedMenuItem.subMenuTitle.equalsIgnoreCase(SettingUtil.REVOKE_CCM)) {
                    // The revoke request goes out only when the dialog reports CONFIRM_YES. It
                    // uses the stored pid and reports back to revokeCCMCallBack by name.
                    DialogUtil.showConformationDialog(getActivity(), "CCM Revoke Confirmation!",
                            "Are you sure, you want to revoke your CCM?", integer -> {
                                if (integer == DialogUtil.CONFIRM_YES) {
                                    mSettingService.revokeCCM(DocToMeApplication.prefs.getPid(), new CallBack(SettingsFragment.this, "revokeCCMCallBack"));
                                }
                            });
                }
            }
            return false;
        }
    };

    /**
     * result carries the parsed GeneralModel. Prefixing "" turns a null code into "null", so only
     * an explicit "0" counts as success.
     */
    public void revokeCCMCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String status = "" + GeneralModel.getInstance().response.code;
        if (status.equalsIgnoreCase("0")) {
            // On success the stored status becomes inactive and the menu is rebuilt, so hasCCM is
            // false on this next setSettingMenuAdapter pass.
            DocToMeApplication.prefs.setCCMStatus("inactive");
            setSettingMenuAdapter();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Set in every onStart rather than once in onCreate, so the title is reapplied whenever
        // the fragment starts again.
        setActionBarTitle(getString(R.string.settings), true);
    }

    private void showChangePasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.setting_change_password_layout, null, false);

        ((TextView) view.findViewById(R.id.password_dialog_title)).setText(SettingUtil.UPDATE_PASSWORD);
        AQuery aQuery = new AQuery(getActivity(), view);

        // Each input comes from Util.getPasswordFloatingInput with its label and view id, and the
        // save lambda below reads all three.
        EditText currentPassword = Util.getPasswordFloatingInput(aQuery, SettingUtil.CURRENT_PASSWORD, R.id.setting_dialog_currentPassword, 30, true);
        EditText newPassword = Util.getPasswordFloatingInput(aQuery, SettingUtil.NEW_PASSWORD, R.id.setting_dialog_newPassword, 30, true);
        EditText confirmPassword = Util.getPasswordFloatingInput(aQuery, SettingUtil.CONFIRM_PASSWORD, R.id.setting_dialog_confirmPassword, 30, true);

        Button cancel = (Button) view.findViewById(R.id.setting_dialog_cancel);
        Button save = (Button) view.findViewById(R.id.setting_dialog_save);

        cancel.setOnClickListener(v -> {
            dismissPasswordDialog();

        });
        // Checks run in order, and the first failure shows its toast and stops. For example,
        // "abcdefg1" passes the length check but fails validatePassword for lacking an uppercase
        // letter. The request is sent only when every check passes.
        save.setOnClickListener(v -> {

            String mCurrentPassword = currentPassword.getText().toString();
            String mNewPassword = newPassword.getText().toString();
            String mConfirmPassword = confirmPassword.getText().toString();

            if (mCurrentPassword.isEmpty()) {
                showToast("Please enter your Current Password");
            } else if (mNewPassword.isEmpty()) {
                showToast("Please enter New Password");
            } else if (mNewPassword.length() < 8) {
                showToast("The password must be 8 alpha-numeric characters long");
            } else if (!validatePassword(mNewPassword)) {
                showToast("The password must have at least one uppercase, one smallcase and one numeric digit.");
            } else if (mConfirmPassword.isEmpty()) {
                showToast("Please enter New Password again");
            } else if (!mConfirmPassword.equals(mNewPassword)) {
                showToast(" New Password and Confirm Password are not matched");
            } else {
                // Inside this lambda, this is the fragment, so the CallBack targets
                // updatePasswordCallBack below. The dialog stays open until that callback sees
                // success.
                mSettingService.updatePassword(mCurrentPassword, mNewPassword, new CallBack(this, "updatePasswordCallBack"), true);
            }
        });

        builder.setView(view);
        mPasswordDialog = builder.create();

        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // cancel button or a successful save.
        mPasswordDialog.setCancelable(false);
        mPasswordDialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(mPasswordDialog, getActivity());

    }

    private void dismissPasswordDialog() {
        // The guard makes a second call, or a call after the dialog is gone, do nothing.
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            mPasswordDialog.cancel();
            mPasswordDialog.dismiss();
        }
    }

    /**
     * Tests each character against all three classes using Character's Unicode-aware checks. The
     * result is true only if every class appeared at least once: "Passw0rd" gives true,
     * "password1" gives false.
     */
    private boolean validatePassword(String password) {
        char[] chars = password.toCharArray();
        boolean isUpperCase = false, isLowerCase = false, isNumber = false;
        for (char each : chars) {
            if (Character.isUpperCase(each)) {
                isUpperCase = true;
            }
            if (Character.isLowerCase(each)) {
                isLowerCase = true;
            }
            if (Character.isDigit(each)) {
                isNumber = true;
            }
        }
        if (isUpperCase && isLowerCase && isNumber) {
            return true;
        }
        return false;
    }

    /**
     * Loads the reply into GeneralModel. Only code "0" closes the dialog, but the server message
     * is toasted either way, as "null" if none was sent, so on failure the user keeps the dialog
     * and sees the reason.
     */
    public void updatePasswordCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String status = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (status.equalsIgnoreCase("0")) {
            dismissPasswordDialog();
        }
        showToast(getActivity(), msg);
    }


    /**
     * Seconds chosen in the duration dialog. It keeps its last value between dialogs, and 0 means
     * no row has been picked yet.
     */
    private long selectedDuration;

    public void showDurationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getAct());
        // Each label must start with its number and end in "Seconds" or "Minutes", because both
        // the pre-selection and the click handler parse them.
        final String[] items = new String[]{"30 Seconds", "1 Minutes", "2 Minutes", "3 Minutes", "4 Minutes", "5 Minutes", "10 Minutes", "15 Minutes", "20 Minutes"};
        builder.setTitle("Screen Lock duration");
        int checkedItem = 0;
        long duration = DocToMeApplication.prefs.getLastSavedTime();
        Logger.log("currentDuration :: " + duration);
        String time = getMints(duration);
        // Pre-selects the row whose label equals getMints of the saved value. For example, 120
        // seconds gives "2 Minutes", so checkedItem stops at index 2 after counting the two rows
        // before the match.
        for (int i = 0; i < items.length; i++) {

            if (items[i].equalsIgnoreCase(time)) {
                break;
            }
            checkedItem++;
        }
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                String selectedItem = items[index];
                // Converts the label to seconds: "30 Seconds" gives 30, and "10 Minutes" gives 10
                // * 60 = 600.
                if (selectedItem.contains("Seconds")) {
                    selectedDuration = Long.parseLong(selectedItem.split(" ")[0]);
                } else {
                    selectedDuration = Long.parseLong(selectedItem.split(" ")[0]) * 60;
                }
            }
        });
        builder.setPositiveButton("Ok", (dialog, which) -> {
            Logger.log("selectedDuration :: " + selectedDuration);
            // A zero value, meaning no row has been tapped so far, leaves the saved duration and
            // the lock untouched.
            if (selectedDuration != 0) {
                DocToMeApplication.prefs.setLastSavedTime(selectedDuration);
                LockScreen.enableLock(getActivity());
            }
            // The adapter refresh is posted to mUiHandler so the Lock Screen Duration row redraws
            // with the new value in its title.
            mUiHandler.post(() -> {
                if (mSettingAdapter != null) {
                    mSettingAdapter.notifyDataSetChanged();
                }
            });
        });

        Dialog dialog = builder.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Integer division drops partial minutes: 90 gives "1 Minutes", 600 gives "10 Minutes", and 45
     * stays "45 Seconds".
     */
    private String getMints(long duration) {
        if (duration >= 60) {
            duration = duration / 60;
            return duration + " Minutes";
        } else {
            return duration + " Seconds";
        }
    }


    /**
     * Adapter over the SettingsModel menu list, whose group and child ids are just their
     * positions.
     */
    private class SettingListAdapter extends BaseExpandableListAdapter {

        ArrayList<SettingsModel.SettingMenuItem> mDataList;
        /**
         * The inflater is taken from the activity when the adapter is built, which happens after
         * onViewCreated.
         */
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        SettingListAdapter(ArrayList<SettingsModel.SettingMenuItem> mDataList) {
            this.mDataList = mDataList;
        }

        @Override
        public int getGroupCount() {
            return mDataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDataList.get(groupPosition).subMenuArray.size();
        }

        @Override
        public SettingsModel.SettingMenuItem getGroup(int groupPosition) {
            return mDataList.get(groupPosition);
        }

        @Override
        public SettingsModel.SettingSubMenuItem getChild(int groupPosition, int childPosition) {
            return mDataList.get(groupPosition).subMenuArray.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SettingListGroupRowHolder mHolder;
            // Rows are recycled: a new view stores its holder as its tag, and a reused view reads
            // the holder back.
            if (convertView == null) {
                mHolder = new SettingListGroupRowHolder();
                convertView = mInflater.inflate(R.layout.setting_list_group_item, null, false);
                mHolder.icon = (ImageView) convertView.findViewById(R.id.settingListGroupIcon);
                mHolder.group_title = (TextView) convertView.findViewById(R.id.settingListGroupTitle);
                convertView.setTag(mHolder);

            } else {
                mHolder = (SettingListGroupRowHolder) convertView.getTag();
            }
            String groupTitle = getGroup(groupPosition).menuTitle;
            // Only the lock-duration row shows the saved value, e.g. 300 gives "Lock Screen
            // Duration (5 Minutes)". The value is read from prefs on every bind, so
            // notifyDataSetChanged is enough to update it.
            if (isEqualStr(groupTitle, SettingUtil.MENU_LOCK_SCREEN_DURATION)) {
                long duration = DocToMeApplication.prefs.getLastSavedTime();
                groupTitle = groupTitle + " (" + getMints(duration) + ")";
            }
            mHolder.group_title.setText(groupTitle);

            return convertView;
        }

        /**
         * Same conversion as the fragment's getMints, so the row label and the dialog's
         * pre-selection agree.
         */
        private String getMints(long duration) {
            if (duration >= 60) {
                duration = duration / 60;
                return duration + " Minutes";
            } else {
                return duration + " Seconds";
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SettingsModel.SettingSubMenuItem clickedChildItem = getChild(groupPosition, childPosition);
            SettingListChildRowHolder mHolder;
            if (convertView == null) {
                mHolder = new SettingListChildRowHolder();
                convertView = mInflater.inflate(R.layout.setting_list_child_item, null, false);
                mHolder.child_title = (TextView) convertView.findViewById(R.id.settingListChildTitle);
                convertView.setTag(mHolder);

            } else {
                mHolder = (SettingListChildRowHolder) convertView.getTag();
            }
            mHolder.child_title.setText(clickedChildItem.subMenuTitle);
            // Disabled items are drawn disabled, matching the enabled check in
            // settingListChildClickListener.
            mHolder.child_title.setEnabled(clickedChildItem.enabled);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private static class SettingListGroupRowHolder {
        TextView group_title;
        ImageView icon;
    }

    private static class SettingListChildRowHolder {
        TextView child_title;
    }


    /**
     * Tap state for setVersionTextClicks: count holds the taps in the current window, startMillis
     * marks the window's first tap, and maxClicks is the tap number that triggers the action.
     */
    private int count = 0;
    private int maxClicks = 10;
    private long startMillis = 0;

    private void setVersionTextClicks() {

        mAQuery.id(R.id.versionText).getView().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long mills = System.currentTimeMillis(); // measure time

                //Reset if it has been more than 3 seconds
                if (startMillis == 0 || (mills - startMillis) > 3000) {
                    startMillis = mills;
                    count = 1;
                } else {
                    count++;
                }
                // since count starts at 1, have to subtract count from maxClicks.
                int x = maxClicks - count;
                // Counts 5 through 9 show the taps still needed, from 5 down to 1. Count 10
                // triggers the action below, and taps past 10 in the same window show nothing.
                if (x < 6 && x > 0) {
                    showUpdateToast(x + " times more to enable screenshots");
                }
                if (count == maxClicks) {
                    // The activity is checked first, and the toast text then follows the boolean
                    // returned by clearSecurityFlags.
                    if (isValidAct()) {
                        showUpdateToast(SecurityUtils.clearSecurityFlags(getAct())
                                ? "Screenshots are enabled"
                                : "Screenshots are already enabled");
                    }
                }
                // Consuming ACTION_DOWN makes this view receive the rest of the gesture.
                return true;
            }
            return false;
        });


    }

    /**
     * Posted to mUiHandler. The toast is created on first use only and afterwards just given new
     * text, so rapid taps replace the message instead of stacking toasts.
     */
    private void showUpdateToast(String message) {
        mUiHandler.post(() -> {
            if (mToast == null) {
                mToast = Toast.makeText(getAct(), message, Toast.LENGTH_LONG);
            }
            ToastUtil.setToastGravity(mToast);
            mToast.setText(message);
            mToast.show();
        });

    }
}
