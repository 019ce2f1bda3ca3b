/*
 * Lets the user pick which data items to share with a chosen provider and sends them by fax or
 * email. The provider and share type arrive through the arguments set by newInstance. The checkbox
 * rows come from the ShareDataModel singleton, whose isSelected flags are the one selection state
 * read by the adapter, the Share-button check and shareData. The Share button is enabled only
 * while the consent box is checked and at least one row is selected, and the Select All menu item
 * flips every row at once. shareData joins the selected paramValue strings with commas and posts
 * them through ShareDataServices, and shareDataCallback shows the reply message and goes back on
 * success.
 */
package org.lanvalio.chaaps.fragments.shareData;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.fragments.shareData.models.ShareDataModel;
import org.lanvalio.chaaps.fragments.shareData.services.ShareDataServices;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;

public class ShareDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String PROVIDER_KEY = "key_bundle_provider";
    private static final String SHARE_TYPE_KEY = "share_bundle_key";
    /**
     * shareData picks one of these two account ids depending on whether the base URL names the
     * staging API.
     */
    public static final String FAX_ACCOUNT_ID_STG = "YOUR_STAGING_FAX_ACCOUNT_ID";
    public static final String FAX_ACCOUNT_ID = "YOUR_FAX_ACCOUNT_ID";

    private ShareTypeEnum mSelectedShareType;
    private SearchedProviderModel mSelectedProvider;

    private RecyclerView mShareDataLv;
    private ShareDataRCAdapter mShareDataRCAdapter;

    private Button mBtnSave;
    private ShareDataServices mShareDataServices;

    /**
     * Set in onCreateOptionsMenu; updateSelectAllMenu writes its title, so it relies on the menu
     * having been created first.
     */
    private MenuItem mSelectAllMenu;

    public static ShareDataFragment newInstance(SearchedProviderModel selectedProvider, ShareTypeEnum type) {
        ShareDataFragment mFragment = new ShareDataFragment();

        Bundle mBundle = new Bundle();
        mBundle.putSerializable(PROVIDER_KEY, selectedProvider);
        mBundle.putSerializable(SHARE_TYPE_KEY, type);
        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment expects arguments, which means it is built through newInstance. Both values
        // travel as Serializable.
        mSelectedProvider = (SearchedProviderModel) getArguments().getSerializable(PROVIDER_KEY);
        mSelectedShareType = (ShareTypeEnum) getArguments().getSerializable(SHARE_TYPE_KEY);
        mShareDataServices = new ShareDataServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        return inflater.inflate(R.layout.fragment_share_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mBtnSave = mAQuery.id(R.id.btnSave).text("Share").getButton();
        mBtnSave.setOnClickListener(this);
        // The button starts disabled because the consent box is unchecked and no row is selected
        // yet.
        mBtnSave.setEnabled(false);

        mAQuery.id(R.id.chk_consent).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSaveBtnState();
        });

        mShareDataLv = (RecyclerView) mAQuery.id(R.id.shareDataRecyclerView).getView();
        setShareDataListAdapter();
    }

    /**
     * The button is reset to disabled, then enabled only when consent is checked and the adapter
     * reports a selected row. The null check keeps it disabled before the adapter exists.
     */
    private void updateSaveBtnState() {

        boolean isAgreeTermsChecked = mAQuery.id(R.id.chk_consent).getCheckBox().isChecked();
        mBtnSave.setEnabled(false);
        if (isAgreeTermsChecked) {
            if (mShareDataRCAdapter != null && mShareDataRCAdapter.isAnyItemChecked()) {
                mBtnSave.setEnabled(true);
            }
        }
    }

    private void setShareDataListAdapter() {

        // The list must be initialised before the adapter is built, because the adapter reads its
        // count and rows straight from ShareDataModel's dataList.
        ShareDataModel.getInstance().initDataList();
        mShareDataRCAdapter = new ShareDataRCAdapter();
        mShareDataLv.setAdapter(mShareDataRCAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mShareDataLv);
    }

    @Override
    public void onStart() {
        super.onStart();

        setActionBarTitle("Share Data", true);
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnCancel:

                onCustomBackPress();
                break;

            case R.id.btnSave:
                shareData();
                break;
            default:
                break;
        }
    }

    private void shareData() {

        String content = optionToString(getSelectedOptions());
        // If the share type is null or matches neither value, nothing is sent and no callback
        // runs.
        if (isShareTypeEfax()) {

            HashMap<String, String> params = new HashMap<>();
            params.put("pid", DocToMeApplication.prefs.getPid());
            params.put("message", "");
            params.put("subject", "");
            params.put("fax", mSelectedProvider.getFax());
            // A base URL containing "api-staging" selects FAX_ACCOUNT_ID_STG; any other base URL
            // selects FAX_ACCOUNT_ID.
            params.put("account_id", DocToMeApplication.prefs.getBaseUrl().contains("api-staging") ? FAX_ACCOUNT_ID_STG : FAX_ACCOUNT_ID);
            params.put("content", content);
            mShareDataServices.sendFax(params, new CallBack(ShareDataFragment.this, "shareDataCallback"), true);
        } else if (isShareTypeEmail()) {

            HashMap<String, String> _params = new HashMap<>();
            _params.put("email", mSelectedProvider.getEmail());
            _params.put("phone", mSelectedProvider.getCellNumber());
            // The email share always asks for a period of "1" in the days field.
            _params.put("days", "1");
            _params.put("content", content);
            _params.put("pid", DocToMeApplication.prefs.getPid());
            mShareDataServices.shareViaEmail(_params, new CallBack(ShareDataFragment.this, "shareDataCallback"), true);
        }
    }


    /**
     * Prefixing with "" turns a null message or code into the text "null" instead of throwing.
     * Only code "0" (codeInt) goes back, and the message is toasted in both cases.
     */
    public void shareDataCallback(Object caller, Object result) {

        GeneralModel.getInstance().setList((GeneralModel) result);
        String message = "" + GeneralModel.getInstance().response.message;
        String code = "" + GeneralModel.getInstance().response.code;
        int codeInt = 0;

        if (code.equalsIgnoreCase("" + codeInt)) {
            popupBack();
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private boolean isShareTypeEfax() {
        return mSelectedShareType != null && mSelectedShareType == ShareTypeEnum.SHARE_VIA_EFAX;
    }

    private boolean isShareTypeEmail() {
        return mSelectedShareType != null && mSelectedShareType == ShareTypeEnum.SHARE_VIA_EMAIL;
    }

    /**
     * Collects paramValue for each selected entry, in the same order as dataList.
     */
    private ArrayList<String> getSelectedOptions() {

        ArrayList<String> selectedOptionsStr = new ArrayList<>();
        ArrayList<ShareDataModel.ShareData> dataList = ShareDataModel.getInstance().dataList;
        for (ShareDataModel.ShareData obj : dataList) {

            if (obj.isSelected) {
                selectedOptionsStr.add(obj.paramValue);
            }
        }
        return selectedOptionsStr;
    }

    /**
     * Joins with commas and cuts the trailing one, for example ["a", "b"] gives "a,b," and then
     * "a,b". The cut is made only when TextUtils.isAnyValidValues accepts the joined string.
     */
    private String optionToString(ArrayList<String> keys) {

        String validString = "";
        for (String key : keys) {
            validString = validString + key + ",";
        }
        if (TextUtils.isAnyValidValues(validString)) {
            validString = validString.substring(0, validString.length() - 1);
        }
        Logger.log("ShareCCD content values : " + validString);
        return validString;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before the share menu is inflated, and the select-all item is kept
        // so later row clicks can update its title.
        menu.clear();
        inflater.inflate(R.menu.share_data_menu, menu);
        mSelectAllMenu = menu.findItem(R.id.action_select_all);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_select_all:
                // The item's title is its state. "Select All" selects every row and switches the
                // title, "Deselect All" does the reverse, and any other title does nothing.
                if (item.getTitle().equals("Select All")) {
                    item.setTitle("Deselect All");
                    mShareDataRCAdapter.updateItemSelection(true);
                } else if (item.getTitle().equals("Deselect All")) {
                    item.setTitle("Select All");
                    mShareDataRCAdapter.updateItemSelection(false);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ShareDataRCAdapter extends RecyclerView.Adapter<ShareDataRCAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_data_item, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows are bound from the singleton list by position, the same list getItemCount
            // measures.
            final ShareDataModel.ShareData _data = ShareDataModel.getInstance().dataList.get(position);
            // Each "_s" in the title becomes " S", so "vital_signs" is shown as "vital Signs".
            holder.titleChkBox.setText(_data.dataTitle.replace("_s", " S"));
            holder.titleChkBox.setChecked(_data.isSelected);
            // A click flips the model flag at this bound position, then refreshes the button and
            // menu. notifyDataSetChanged rebinds every row so the checkboxes match the model.
            holder.titleChkBox.setOnClickListener(v -> {
                ShareDataModel.getInstance().dataList.get(position).isSelected = !ShareDataModel.getInstance().dataList.get(position).isSelected;

                updateSaveBtnState();
                updateSelectAllMenu();

                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return ShareDataModel.getInstance().dataList.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void updateItemSelection(boolean isSelected) {

            if (ListUtil.isValidList(ShareDataModel.getInstance().dataList)) {
                for (ShareDataModel.ShareData _data : ShareDataModel.getInstance().dataList) {
                    _data.isSelected = isSelected;
                }
            }

            updateSaveBtnState();
            updateSelectAllMenu();
            notifyDataSetChanged();
        }

        /**
         * Returns false when the list is empty or fails ListUtil.isValidList, which keeps the
         * Share button disabled.
         */
        public boolean isAnyItemChecked() {

            if (ListUtil.isValidList(ShareDataModel.getInstance().dataList)) {
                for (ShareDataModel.ShareData _data : ShareDataModel.getInstance().dataList) {

                    if (_data.isSelected) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * An empty list, or one that fails ListUtil.isValidList, counts as all checked, so the
         * menu would then read "Deselect All".
         */
        public boolean isAllItemChecked() {

            if (ListUtil.isValidList(ShareDataModel.getInstance().dataList)) {
                for (ShareDataModel.ShareData _data : ShareDataModel.getInstance().dataList) {

                    if (!_data.isSelected) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Keeps the menu title in step with the rows, so the next tap in onOptionsItemSelected
         * goes in the right direction.
         */
        private void updateSelectAllMenu() {

            if (isAllItemChecked()) {
                mSelectAllMenu.setTitle("Deselect All");
            } else {
                mSelectAllMenu.setTitle("Select All");
            }
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox titleChkBox;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                titleChkBox = itemView.findViewById(R.id.shareTitleChkbx);
            }
        }
    }
}
