/*
 * Lists a patient's contraindications and precautions, letting the user edit and save them, or
 * pick items in selection mode and hand them back to a listener. The listing type decides the
 * mode, as tested by ImmunizationUtil.isDirectionContraindicationSelection. Loaded data in
 * ContraindicationListModel is copied into ContraindicationAddDataListModel, a singleton working
 * copy that the adapter, the save button state and the save request all read. onCreate clears that
 * copy and starts the load, whose listener fills it, reapplies earlier checks and redraws the list
 * if the view exists. Saving posts the copy as JSON; on success it reloads, reports the selection
 * in selection mode, and pops back.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.Util.IContraindicationUpdateListener;
import org.lanvalio.chaaps.fragments.Immunization.Util.IOnContraindicationSelectionListener;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.fragments.Immunization.adapters.ContraindicationListAdapter;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationAddDataListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationOptionsModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationSettingsModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.appDialog.SearchUtilDataItem;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class ImmunizationContraindicationFragment extends BaseFragment {
    /**
     * Argument key holding the listing type that selects the mode.
     */
    private static final String BUNDLE_TYPE_KEY = "bundle_type_key";

    private String mNavigationDirection;
    private RecyclerView mImmunizationListView;
    private ImmunizationServices mImmunizationServices;
    private EditText mEtContraindication;
    private String mListingType;
    private Button mSaveBtn;
    private IOnContraindicationSelectionListener mOnDataSelectListener;
    /**
     * Option IDs gathered by updateCheckedItems. They are applied to the working copy only in
     * selection mode, and only when the load listener runs.
     */
    private ArrayList<String> oldCheckedIds;

    private ContraindicationListAdapter mRecyclerAdapter;

    public static ImmunizationContraindicationFragment newInstance(String directionName, String type) {
        ImmunizationContraindicationFragment fragment = new ImmunizationContraindicationFragment();
        Bundle args = new Bundle();
        // Stored with BaseFragment's helper and read back in onCreate through getArgDirStr.
        putArgDirStr(args, directionName);
        args.putString(BUNDLE_TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The working copy is a singleton, so it is cleared first to keep items from an earlier
        // screen out of this one.
        ContraindicationAddDataListModel.getInstance().onClearData();
        mNavigationDirection = getArgDirStr();
        mListingType = getArgStr(BUNDLE_TYPE_KEY);
        mImmunizationServices = new ImmunizationServices(getActivity());

        //Load data in model
        OnLoadSettingListener loadSettingListener = () -> {
            if (ContraindicationListModel.getInstance().isValidData()) {
                ContraindicationAddDataListModel.getInstance().addItemsFromListModel(ContraindicationListModel.getInstance().getData());

                if (isListingTypeSelection() && ListUtil.isValidList(oldCheckedIds)) {
                    ContraindicationAddDataListModel.getInstance().updateItemsChecks(oldCheckedIds);
                }
            }
            // The load can finish before the view exists. In that case nothing is drawn here, and
            // onViewCreated's own setRecyclerAdapter renders the filled model.
            if (getView() != null) {
                setRecyclerAdapter();
                updateSaveBtn();
            }
        };
        ImmunizationUtil.getInstance().loadContraindications(getAct(), getPatPid(), false, false, loadSettingListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.immu_contraindication_fragment, container, false);
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mSaveBtn = getBtn(R.id.btnSave);
        // Selection mode labels the button "Done", while edit mode labels it "Save".
        mSaveBtn.setText(isListingTypeSelection() ? "Done" : "Save");
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
        mImmunizationListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_contraindication);
        Util.setListViewEmptyViewText(mAQuery, "");

        mEtContraindication = Util.getDisableFloatingInput(mAQuery, "Contraindication/Precaution", R.id.et_contraindication, true, null, false);
        // Until the load finishes the working copy is empty, so this shows "No data found." and
        // the load listener redraws later.
        setRecyclerAdapter();
        updateSaveBtn();

        mSaveBtn.setOnClickListener(v -> handleSaveButtonClick());

    }

    private boolean isListingTypeSelection() {
        return ImmunizationUtil.isDirectionContraindicationSelection(mListingType);
    }

    private void handleSaveButtonClick() {

        // In selection mode, changed data is saved first and the selection is reported after the
        // reload. Unchanged data is reported straight from the adapter before closing. Edit mode
        // always saves.
        if (ImmunizationUtil.isDirectionContraindicationSelection(mListingType)) {
            if (ContraindicationAddDataListModel.getInstance().isDataChanged()) {
                callSaveDataApi();
            } else {
                if(mOnDataSelectListener!= null && mRecyclerAdapter!= null){
                    mOnDataSelectListener.onDataSelected(mRecyclerAdapter.getSelectedItems());
                }
                popupBack();
            }
        } else {
            callSaveDataApi();
        }

    }

    private void callSaveDataApi() {
        JSONObject params = new JSONObject();
        try {
            params.put("pid", getPatPid());
            params.put("precaution_data", ContraindicationAddDataListModel.getInstance().getJsonData());

        } catch (Exception exception) {
            // A failure while building params is only logged, and the request is still sent with
            // whatever was put.
            Logger.logException(exception);
        }
        // The reply is routed by name to onSaveDataCallback.
        mImmunizationServices.saveContraindication(params, new CallBack(this, "onSaveDataCallback"), true);
    }

    public void onSaveDataCallback(Object sender, Object result) {

        GeneralModel.getInstance().setList((GeneralModel) result);

        // On success the contraindications are reloaded after 400 ms, and the screen closes once
        // that reload reports success. The general message toast is shown whether or not the save
        // succeeded.
        if (ServiceUtil.isGeneralCodeValid()) {
            mUiHandler.postDelayed(() -> {
                ImmunizationUtil.getInstance().loadContraindications(getAct(), getPatPid(), true, true, new OnLoadSettingListener() {
                    @Override
                    public void onLoadSuccess() {
                        onDataSavedAndRefreshed();
                    }
                });
            }, 400);

        }
        showToast(Constants.getGeneralMsg());
    }

    private void onDataSavedAndRefreshed() {
        // Only selection mode reports items back; edit mode just closes.
        if(isListingTypeSelection()){
            if(mRecyclerAdapter != null) {
                ArrayList<ContraindicationListItemModel> data = mRecyclerAdapter.getSelectedItems();
                if(mOnDataSelectListener!= null)
                    mOnDataSelectListener.onDataSelected(ListUtil.getArrayList(data));
            }
        }
        popupBack();
    }

    private void addItemOnSelection(ImmunizationOptionsModel data) {
        if (data == null) return;

        // addItem returns true when the item is already present, which shows a toast. Otherwise
        // the list and the button state are refreshed.
        if (ContraindicationAddDataListModel.getInstance().addItem(data, isListingTypeSelection())) {
            showToast("Item already exist");
        } else {
            setRecyclerAdapter();
            updateSaveBtn();
        }

    }

    private SearchUtilDataItem getSearchData()
    {
        // The search dialog offers every option from the settings model and marks a clone of the
        // working copy as already selected.
        ArrayList<ImmunizationOptionsModel> availableModels = getContraindicationData();
        return new SearchUtilDataItem("Contraindication/Precaution", availableModels
                ,  getSelectedData(), true);
    }

    private ArrayList<?> getSelectedData() {
        return ContraindicationAddDataListModel.getInstance().getClonedData();
    }

    private ArrayList<ImmunizationOptionsModel> getContraindicationData() {
        return ImmunizationSettingsModel.getInstance().getContraindicationData();
    }

    protected void setEmptyMessage() {
        mImmunizationListView.setAdapter(null);
        mImmunizationListView.setVisibility(View.GONE);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    private void setRecyclerAdapter() {

        if (!ContraindicationAddDataListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }

        // A new adapter is built over the working copy on every call, so the update listener must
        // be attached again below.
        mRecyclerAdapter = new ContraindicationListAdapter(getActivity(), mListingType, ContraindicationAddDataListModel.getInstance().getData());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mImmunizationListView);
        mImmunizationListView.setAdapter(mRecyclerAdapter);
        mImmunizationListView.setVisibility(View.VISIBLE);
        Util.setListViewEmptyViewText(mAQuery, "");

        mRecyclerAdapter.setDataUpdateListener(mDataUpdateListener);
    }

    /**
     * Check changes in the adapter re-evaluate the save button through this listener.
     */
    IContraindicationUpdateListener mDataUpdateListener = () -> updateSaveBtn();


    private void updateSaveBtn() {
        // In selection mode the button's enabled state is never changed here. In edit mode it is
        // enabled only while the working copy reports changes.
        if ( !isListingTypeSelection() && mSaveBtn != null)
            mSaveBtn.setEnabled(ContraindicationAddDataListModel.getInstance().isDataChanged());
    }

    @Override
    public void onCustomBackPress() {
        // An enabled button stands for unsaved edits, so going back first asks for confirmation
        // and leaves only when the user accepts.
        if (mSaveBtn.isEnabled()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    result -> {
                        if (DialogUtil.isAccept(result))
                            ImmunizationContraindicationFragment.super.onCustomBackPress();
                    });
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Contraindication/Precaution");
    }

    @Override
    public void onDestroyView() {
        // Hides the subtitle set in onStart before the view goes away.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    public void setOnDataSelectListener(IOnContraindicationSelectionListener listener) {
        mOnDataSelectListener = listener;
    }

    /**
     * Only the option IDs are kept. A null or empty list leaves earlier IDs in place, and the IDs
     * take effect only if set before the load listener runs.
     */
    public void updateCheckedItems(ArrayList<ContraindicationListItemModel> listItemModels) {
        if (ListUtil.isValidList(listItemModels)) {
            oldCheckedIds = new ArrayList<>();
            for (ContraindicationListItemModel itemModel : listItemModels) {
                oldCheckedIds.add(itemModel.getOptionId());
            }
        }
    }
}
