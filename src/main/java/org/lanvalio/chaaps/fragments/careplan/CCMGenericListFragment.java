/*
 * Shows one patient's care-plan records as a refreshable list, and picks which service request to
 * send from two fragment arguments. onCreate reads the arguments, and onViewCreated sets up the
 * RecyclerView and the swipe-to-refresh layout before calling loadData. loadData sends one of
 * three requests; the matching callback turns the response into a list, passes it to
 * setEventsAdapter or shows an empty-list message, and then stops the refresh spinner.
 * setEventsAdapter builds a new adapter whose binder fills one shared row layout differently for
 * each record class, using views cached by CCMListHolder.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.ContactData;
import org.lanvalio.chaaps.fragments.demographics.models.SupplierContact;
import org.lanvalio.chaaps.fragments.labs.LabOrder;
import org.lanvalio.chaaps.fragments.screening.ScreeningListModel;
import org.lanvalio.chaaps.models.CCMAllergy;
import org.lanvalio.chaaps.models.CCMRadiology;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.models.ccm.CarePlanModel;
import org.lanvalio.chaaps.models.ccm.SupportProModel;
import org.lanvalio.chaaps.models.ccm.SupportSuppModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * Fragment whose content depends entirely on mSecondLeve and mDirection. Both are set once in
 * onCreate and read again on every refresh.
 */
public class CCMGenericListFragment extends BaseFragment {
    private RecyclerView mEventListView;
    /**
     * Passed unchanged to getCCMData. It is null when the arguments are invalid.
     */
    private String mDirection;
    private CCMService ccmService;
    /**
     * Chooses the request: "Provider" and "Supplier" get their own calls, and any other value
     * falls through to getCCMData. Within that call, "Contact" additionally allows the support
     * section to be shown.
     */
    private String mSecondLeve = NONE;

    /**
     * The second parameter is stored under "patientPassingKey", and onCreate reads it back as the
     * mode selector mSecondLeve, not as a patient identifier.
     */
    public static CCMGenericListFragment newInstance(String directionStr, String patientPassingKey) {
        CCMGenericListFragment fragment = new CCMGenericListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", directionStr);
        args.putString("patientPassingKey", patientPassingKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created before the argument check, so loadData can always send a request
        // even when the arguments are missing.
        ccmService = new CCMService(getAct());
        // With invalid arguments mDirection stays null and mSecondLeve stays NONE, so loadData
        // falls back to the getCCMData branch.
        if (isValidArgs()) {
            mDirection = getArgDirStr();
            mSecondLeve = getArgStr("patientPassingKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ccm_general_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is an inherited field. It is bound to this fragment's view so that the helper
        // lookups below, and the empty-text calls in the callbacks, find this layout's views.
        mAQuery = new AQuery(getAct(), view);
        mEventListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty-list text starts as NONE. The callbacks replace it with "No records found"
        // only when a response has nothing to show.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        loadData();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.mSwipeView);
        // A pull-to-refresh sends the same request again. Each callback ends with onRefreshFinish,
        // so the spinner stops once the answer is handled.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
           loadData();
        });
        RefreshLayoutUtil.setRefreshScrollListener(mEventListView, mSwipeRefreshLayout);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mEventListView);
    }

    /**
     * The callback methods are named here as strings, so renaming getProCallBack, getSupCallBack
     * or getCCMDataCallBack needs the same change in these strings. For example, mSecondLeve
     * "Supplier" sends getSupportSupplier with the SupportSuppModel singleton, while "Contact" or
     * NONE sends getCCMData with mDirection.
     */
    private void loadData() {
        if (TextUtils.areTwoStringEqual(mSecondLeve, "Provider")) {
            ccmService.getSupportPro(SupportProModel.getInstance(), new CallBack(this, "getProCallBack"), false);
        } else if (TextUtils.areTwoStringEqual(mSecondLeve, "Supplier")) {
            ccmService.getSupportSupplier(SupportSuppModel.getInstance(), new CallBack(this, "getSupCallBack"), false);
        } else {
            ccmService.getCCMData(mDirection, CarePlanModel.getInstance(), new CallBack(this, "getCCMDataCallBack"), false);
        }
    }

    public void getProCallBack(Object sender, Object result) {
        // The response is copied into the shared singleton, and the list is then read back from
        // it. The adapter therefore shows the singleton's data, not result directly.
        SupportProModel.getInstance().setList((SupportProModel) result);
        setAdapterOrEmptyText(SupportProModel.getInstance().getData());
        // This runs even when the list is empty, so the spinner never stays visible after an
        // answer arrives.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Mirrors getProCallBack for suppliers. The response goes into the SupportSuppModel singleton,
     * and the list shown is read back from it.
     */
    public void getSupCallBack(Object sender, Object result) {
        SupportSuppModel.getInstance().setList((SupportSuppModel) result);
        setAdapterOrEmptyText(SupportSuppModel.getInstance().getData());
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Only the first non-empty list is shown, checked in the order allergy, screening,
     * psychoScreening, labOrders, radiology, otherInterventions, then support. For example, a
     * response with an empty allergy list and two lab orders shows the two lab rows. If the
     * response code is not valid, the list is left as it was and only the refresh spinner is
     * stopped.
     */
    public void getCCMDataCallBack(Object sender, Object result) {
        CarePlanModel obj = (CarePlanModel) result;
        if (ServiceUtil.isValidCode(obj.response.code)) {
            if (ListUtil.isValidArrayList(obj.response.data.allergy)) {
                setEventsAdapter(obj.response.data.allergy);
            } else if (ListUtil.isValidArrayList(obj.response.data.screening)) {
                setEventsAdapter(obj.response.data.screening);
            } else if (ListUtil.isValidArrayList(obj.response.data.psychoScreening)) {
                setEventsAdapter(obj.response.data.psychoScreening);
            } else if (ListUtil.isValidArrayList(obj.response.data.labOrders)) {
                setEventsAdapter(obj.response.data.labOrders);
            } else if (ListUtil.isValidArrayList(obj.response.data.radiology)) {
                setEventsAdapter(obj.response.data.radiology);
            } else if (ListUtil.isValidArrayList(obj.response.data.otherInterventions)) {
                // Each OtherInterventionData holds its own interventions list, and these are
                // flattened into one list. For example, two groups with 3 and 2 entries give 5
                // rows.
                ArrayList<CarePlanModel.OtherIntervention> list = new ArrayList<>();
                for (CarePlanModel.OtherInterventionData data : obj.response.data.otherInterventions) {
                    list.addAll(data.interventions);
                }
                setEventsAdapter(list);
            } else if (obj.response.data.support != null) {
                if (isEqualStr(mSecondLeve, "Contact")) {
                    setAdapterOrEmptyText(obj.getContacts(obj));
                }
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No records found");
            }
        }
        // This sits outside the code check so the spinner stops on every response, valid or not.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * An empty or invalid list only changes the empty text. In that case no adapter is set, so an
     * adapter set by an earlier load stays in place.
     */
    private void setAdapterOrEmptyText(ArrayList<?> data) {
        if (ListUtil.isValidArrayList(data)) {
            setEventsAdapter(data);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No records found");
        }
    }

    /**
     * A new adapter is created on every load and replaces the old one when it is set at the end.
     * The list can therefore hold any of the record classes handled in onBindData.
     */
    private void setEventsAdapter(ArrayList<?> dataList) {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(dataList) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.ccm_general_item, parent);
                return new CCMListHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, Object objData) {
                CCMListHolder myRow = (CCMListHolder) holder;
                // Rows are recycled, so every bind first hides the optional views and shows the
                // first two subtitle rows. Each branch then shows only what its record needs, and
                // nothing is left over from the item the row displayed before.
                ListItemUtil.goneViews(myRow.flowLayout, myRow.tvDate, myRow.rowSubtitle3, myRow.rowSubtitle4, myRow.rowSubtitle5, myRow.tvComments);
                ListItemUtil.showViews(myRow.rowSubtitle);
                ListItemUtil.showViews(myRow.rowSubtitle2);
                // The branch is chosen by the runtime class of the item. An item of none of these
                // classes gets only the resets above, and its title texts are not set.
                if (objData instanceof CCMAllergy) {
                    CCMAllergy obj = (CCMAllergy) objData;
                    myRow.tvTitle.setText("Allergy");
                    myRow.tvTitleText.setText(obj.name);

                    if (TextUtils.isTextValid(obj.allergen_type)) {
                        myRow.tvSubtitle.setText("Type");
                        // Underscores become spaces before the capitalizing helper runs, so a
                        // value such as food_allergy reaches it as "food allergy".
                        myRow.tvSubtitleText.setText(TextUtils.makeFirstLetterCapitalFull(obj.allergen_type.replace("_", " ")));
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }

                    if (TextUtils.isTextValid(obj.reaction)) {
                        myRow.tvSubtitle2.setText("Reaction");
                        myRow.tvSubtitleText2.setText(obj.reaction);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle2);
                    }

                    if (TextUtils.isTextValid(obj.severity)) {
                        // rowSubtitle3 was hidden by the reset at the top, so a branch that fills
                        // it must show it again explicitly. The same holds for rows 4 and 5,
                        // tvDate and flowLayout.
                        ListItemUtil.showViews(myRow.rowSubtitle3);
                        myRow.tvSubtitle3.setText("Severity");
                        myRow.tvSubtitleText3.setText(TextUtils.makeFirstLetterCapitalFull(obj.severity.replace("_", " ")));
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle3);
                    }

                    ListItemUtil.goneViews(myRow.tvDate, myRow.flowLayout);
                    // The comments block is hidden first and shown only when there is text. A
                    // recycled row therefore never shows comments that belong to an earlier item.
                    myRow.tvComments.setVisibility(View.GONE);
                    if (TextUtils.isTextValid(obj.comments)) {
                        myRow.tvComments.setVisibility(View.VISIBLE);
                        myRow.tvCommentsTitle.setText("Comments: ");
                        TextUtils.setRightDrawable(myRow.tvCommentsImage, R.drawable.comments_solid);
                        // The listener is set again on each bind and captures this item's obj, so
                        // the dialog shows the comments of the record currently bound. When there
                        // are no comments the old listener remains, but its view is hidden
                        // together with tvComments.
                        myRow.tvCommentsImage.setOnClickListener(view -> {
                            DialogUtil.showInformationDialog(getAct(), "Comments", obj.comments, alertDialog -> {
                            });
                        });
                    }
                } else if (objData instanceof ScreeningListModel.ScreeningData) {
                    ScreeningListModel.ScreeningData obj = (ScreeningListModel.ScreeningData) objData;
                    myRow.tvTitle.setText("Name");
                    // Only frequency is null-checked here. screeningType is dereferenced directly.
                    myRow.tvTitleText.setText(obj.screeningType.name);
                    if (obj.frequency != null && TextUtils.isTextValid(obj.frequency.type)) {
                        myRow.tvSubtitle.setText("Frequency");
                        // The type and the time are joined with one space. For example, type
                        // "Every" and time 3 display as "Every 3".
                        myRow.tvSubtitleText.setText(obj.frequency.type + " " + obj.frequency.time);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }
                    if (TextUtils.isTextValid(obj.healthConditionsName)) {
                        ListItemUtil.showViews(myRow.flowLayout);
                        // The health-condition names string is handed to a helper in
                        // CCMSummaryParentFragment, which fills the flow layout with them.
                        CCMSummaryParentFragment.populatePatientDiseases(getAct(), myRow.flowLayout, obj.healthConditionsName);
                    } else {
                        ListItemUtil.goneViews(myRow.flowLayout);
                    }
                    // Screening rows use only the title, the frequency row and the flow layout.
                    ListItemUtil.goneViews(myRow.tvDate, myRow.rowSubtitle2, myRow.rowSubtitle3);
                } else if (objData instanceof LabOrder) {
                    LabOrder obj = (LabOrder) objData;
                    myRow.tvTitle.setText("Order #");
                    // Lab and radiology rows share the same "Order #" title slot and fill up to
                    // four subtitle rows.
                    myRow.tvTitleText.setText(obj.orderNumber);

                    if (TextUtils.isTextValid(obj.labName)) {
                        myRow.tvSubtitle.setText("Lab");
                        myRow.tvSubtitleText.setText(obj.labName);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }
                    if (TextUtils.isTextValid(obj.statusText)) {
                        myRow.tvSubtitle2.setText("Status");
                        myRow.tvSubtitleText2.setText(obj.statusText);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle2);
                    }
                    if (TextUtils.isTextValid(obj.orderingProviderName)) {
                        ListItemUtil.showViews(myRow.rowSubtitle3);
                        myRow.tvSubtitle3.setText("Provider");
                        myRow.tvSubtitleText3.setText(obj.orderingProviderName);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle3);
                    }
                    if (TextUtils.isTextValid(obj.assignToName)) {
                        ListItemUtil.showViews(myRow.rowSubtitle4);
                        myRow.tvSubtitle4.setText("Assigned To");
                        myRow.tvSubtitleText4.setText(obj.assignToName);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle4);
                    }
                    ListItemUtil.goneViews(myRow.rowSubtitle5);

                    ListItemUtil.showViews(myRow.tvDate);
                    // The order timestamp is formatted by DateTimeUtil into the date view, which
                    // the reset hid and which is shown again just above.
                    myRow.tvDate.setText(DateTimeUtil.getDisplayDateTime(obj.orderDatetime));

                    myRow.tvComments.setVisibility(View.GONE);
                    if (TextUtils.isTextValid(obj.comments)) {
                        myRow.tvComments.setVisibility(View.VISIBLE);
                        myRow.tvCommentsTitle.setText("Comments: ");
                        TextUtils.setRightDrawable(myRow.tvCommentsImage, R.drawable.comments_solid);
                        myRow.tvCommentsImage.setOnClickListener(view -> {
                            DialogUtil.showInformationDialog(getAct(), "Comments", obj.comments, alertDialog -> {
                            });
                        });
                    }
                    ListItemUtil.goneViews(myRow.flowLayout);

                } else if (objData instanceof CCMRadiology) {
                    CCMRadiology obj = (CCMRadiology) objData;
                    myRow.tvTitle.setText("Order #");
                    myRow.tvTitleText.setText(obj.orderNumber);

                    if (TextUtils.isTextValid(obj.radiologyPracticeName)) {
                        myRow.tvSubtitle.setText("Radiology");
                        myRow.tvSubtitleText.setText(obj.radiologyPracticeName);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }
                    if (TextUtils.isTextValid(obj.status)) {
                        myRow.tvSubtitle2.setText("Status");
                        myRow.tvSubtitleText2.setText(obj.status);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle2);
                    }
                    if (TextUtils.isTextValid(obj.orderingProviderName)) {
                        ListItemUtil.showViews(myRow.rowSubtitle3);
                        myRow.tvSubtitle3.setText("Provider");
                        myRow.tvSubtitleText3.setText(obj.orderingProviderName);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle3);
                    }
                    if (TextUtils.isTextValid(obj.assignedToName)) {
                        ListItemUtil.showViews(myRow.rowSubtitle4);
                        myRow.tvSubtitle4.setText("Assigned To");
                        myRow.tvSubtitleText4.setText(obj.assignedToName);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle4);
                    }
                    if (ListUtil.isValidArrayList(obj.radiologyData)) {
                        ListItemUtil.showViews(myRow.rowSubtitle5);
                        myRow.tvSubtitle5.setText("Tests");
                        // The test descriptions are joined with Constants.SEPARATOR, and each
                        // separator is then replaced with a new line, so every test appears on its
                        // own line. Nothing else in onBindData sets this text size, so it stays on
                        // the view when the holder is later reused for another item.
                        myRow.tvSubtitleText5.setText(ListUtil.getListByKeySeparator(obj.radiologyData, "description").replace(Constants.SEPARATOR, Constants.NEW_LINE));
                        myRow.tvSubtitleText5.setTextSize(12);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle5);
                    }

                    ListItemUtil.showViews(myRow.tvDate);
                    myRow.tvDate.setText(DateTimeUtil.getDisplayDateTime(obj.dateTime));

                    ListItemUtil.goneViews(myRow.flowLayout);

                } else if (objData instanceof CarePlanModel.OtherIntervention) {
                    CarePlanModel.OtherIntervention obj = (CarePlanModel.OtherIntervention) objData;
                    // The trailing space in "Type " is part of the label text as displayed.
                    myRow.tvTitle.setText("Type ");
                    myRow.tvTitleText.setText(obj.ccm_type);
                    if (TextUtils.isTextValid(obj.details)) {
                        myRow.tvSubtitle.setText("Details");
                        myRow.tvSubtitleText.setText(obj.details);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }
                    if (TextUtils.isTextValid(obj.health_conditions_name)) {
                        ListItemUtil.showViews(myRow.flowLayout);
                        CCMSummaryParentFragment.populatePatientDiseases(getAct(), myRow.flowLayout, obj.health_conditions_name);
                    } else {
                        ListItemUtil.goneViews(myRow.flowLayout);
                    }
                    ListItemUtil.showViews(myRow.tvDate);
                    // The date line shows the updater's name and the formatted update time joined
                    // by an em dash.
                    myRow.tvDate.setText(obj.updated_by_name + "—" + DateTimeUtil.getDisplayDateTime(obj.updated));
                    ListItemUtil.goneViews(myRow.rowSubtitle2, myRow.rowSubtitle3);
                } else if (objData instanceof ContactData) {
                    ContactData obj = (ContactData) objData;
                    myRow.tvTitle.setText("Name");
                    // First and last name are joined with a space. A null part is appended as the
                    // text "null" by string concatenation.
                    myRow.tvTitleText.setText(obj.firstName + " " + obj.lastName);

                    if (TextUtils.isTextValid(obj.addressTypeTitle)) {
                        myRow.tvSubtitle.setText("Type");
                        myRow.tvSubtitleText.setText(obj.addressTypeTitle);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }

                    if (TextUtils.isTextValid(obj.relationshipTitle)) {
                        ListItemUtil.showViews(myRow.rowSubtitle2);
                        myRow.tvSubtitle2.setText("Relationship");
                        myRow.tvSubtitleText2.setText(obj.relationshipTitle);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle2);
                    }

                    // phone is a nested object, so it is null-checked before its phone field is
                    // read.
                    if (obj.phone != null && TextUtils.isTextValid(obj.phone.phone)) {
                        ListItemUtil.showViews(myRow.rowSubtitle3);
                        myRow.tvSubtitle3.setText("Phone");
                        myRow.tvSubtitleText3.setText(obj.phone.phone);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle3);
                    }

                    if (TextUtils.isTextValid(obj.email)) {
                        ListItemUtil.showViews(myRow.rowSubtitle4);
                        myRow.tvSubtitle4.setText("Email");
                        myRow.tvSubtitleText4.setText(obj.email);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle4);
                    }

                    // getAddress is called twice, once for the validity check and once for the
                    // text.
                    if (TextUtils.isTextValid(obj.getAddress())) {
                        ListItemUtil.showViews(myRow.rowSubtitle5);
                        myRow.tvSubtitle5.setText("Address: ");
                        myRow.tvSubtitleText5.setText(obj.getAddress());
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle5);
                    }

                    ListItemUtil.goneViews(myRow.flowLayout);

                } else if (objData instanceof Provider) {
                    Provider obj = (Provider) objData;
                    // Provider rows show only the name and the speciality. Every other optional
                    // view is hidden explicitly.
                    myRow.tvTitle.setText("Name");
                    myRow.tvTitleText.setText(obj.firstName + " " + obj.lastName);

                    if (TextUtils.isTextValid(obj.specialityTitle)) {
                        myRow.tvSubtitle.setText("Speciality");
                        myRow.tvSubtitleText.setText(obj.specialityTitle);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }
                    ListItemUtil.goneViews(myRow.rowSubtitle2);
                    ListItemUtil.goneViews(myRow.rowSubtitle3);
                    ListItemUtil.goneViews(myRow.rowSubtitle4);
                    ListItemUtil.goneViews(myRow.rowSubtitle5);
                    ListItemUtil.goneViews(myRow.tvDate);
                    ListItemUtil.goneViews(myRow.flowLayout);
                } else if (objData instanceof SupplierContact) {
                    SupplierContact obj = (SupplierContact) objData;
                    myRow.tvTitle.setText("Name");
                    // Supplier rows show the name, services or products, and comments when
                    // present. The subtitle row 2 and the flow layout are hidden at the end of
                    // this branch.
                    myRow.tvTitleText.setText(obj.name);

                    if (TextUtils.isTextValid(obj.serviceProduct)) {
                        myRow.tvSubtitle.setText("Services/Products");
                        myRow.tvSubtitleText.setText(obj.serviceProduct);
                    } else {
                        ListItemUtil.goneViews(myRow.rowSubtitle);
                    }
                    myRow.tvComments.setVisibility(View.GONE);
                    if (TextUtils.isTextValid(obj.comments)) {
                        myRow.tvComments.setVisibility(View.VISIBLE);
                        myRow.tvCommentsTitle.setText("Comments: ");
                        TextUtils.setRightDrawable(myRow.tvCommentsImage, R.drawable.comments_solid);
                        myRow.tvCommentsImage.setOnClickListener(view -> {
                            DialogUtil.showInformationDialog(getAct(), "Comments", obj.comments, alertDialog -> {
                            });
                        });
                    }
                    ListItemUtil.goneViews(myRow.rowSubtitle2, myRow.flowLayout);

                }
            }
        };
        // Setting the adapter replaces any earlier one, so a refresh rebuilds the whole list from
        // the new data.
        mEventListView.setAdapter(adapter);
    }

    /**
     * Looks up each row's views once when the holder is created, so onBindData can reach them
     * through fields. Each label/value pair sits inside one container layout, and that container
     * is shown or hidden as a unit.
     */
    private static class CCMListHolder extends RecyclerView.ViewHolder {
        public FlowLayout flowLayout;
        public LinearLayout tvComments;
        public TextView tvCommentsTitle, tvCommentsImage;
        TextView tvTitle, tvTitleText, tvDate;
        TextView tvSubtitle, tvSubtitleText;
        TextView tvSubtitle2, tvSubtitleText2;
        TextView tvSubtitle3, tvSubtitleText3;
        TextView tvSubtitle4, tvSubtitleText4;
        TextView tvSubtitle5, tvSubtitleText5;
        View rowTitle, rowSubtitle, rowSubtitle2, rowSubtitle3, rowSubtitle4, rowSubtitle5;

        public CCMListHolder(View view) {
            super(view);
            // The row containers are kept so that onBindData can show or hide a label and its
            // value together.
            rowTitle = ListItemUtil.getView(view, R.id.title_layout);
            rowSubtitle = ListItemUtil.getView(view, R.id.subtitle_layout);
            rowSubtitle2 = ListItemUtil.getView(view, R.id.subtitle_layout2);
            rowSubtitle3 = ListItemUtil.getView(view, R.id.subtitle_layout3);
            rowSubtitle4 = ListItemUtil.getView(view, R.id.subtitle_layout4);
            rowSubtitle5 = ListItemUtil.getView(view, R.id.subtitle_layout5);
            // As these fields are used, false gives the label view and true the value view inside
            // the same container.
            tvTitle = ListItemUtil.getTV(view, R.id.title_layout, false);
            tvTitleText = ListItemUtil.getTV(view, R.id.title_layout, true);
            tvSubtitle = ListItemUtil.getTV(view, R.id.subtitle_layout, false);
            tvSubtitleText = ListItemUtil.getTV(view, R.id.subtitle_layout, true);
            tvSubtitle2 = ListItemUtil.getTV(view, R.id.subtitle_layout2, false);
            tvSubtitleText2 = ListItemUtil.getTV(view, R.id.subtitle_layout2, true);
            tvSubtitle3 = ListItemUtil.getTV(view, R.id.subtitle_layout3, false);
            tvSubtitleText3 = ListItemUtil.getTV(view, R.id.subtitle_layout3, true);
            tvSubtitle4 = ListItemUtil.getTV(view, R.id.subtitle_layout4, false);
            tvSubtitleText4 = ListItemUtil.getTV(view, R.id.subtitle_layout4, true);
            tvSubtitle5 = ListItemUtil.getTV(view, R.id.subtitle_layout5, false);
            tvSubtitleText5 = ListItemUtil.getTV(view, R.id.subtitle_layout5, true);
            // tvDate is looked up with the two-argument form, because it is a single text view and
            // not a label/value pair.
            tvDate = ListItemUtil.getTV(view, R.id.tvDate);
            flowLayout = (FlowLayout) ListItemUtil.getView(view, R.id.flowlayout);
            // tvComments is the container that gets hidden. Its label and its tappable icon view
            // are found inside it just below, so hiding tvComments also hides the click target.
            tvComments = view.findViewById(R.id.tvComments);
            tvCommentsTitle = ListItemUtil.getTV(view, R.id.tvComments, false);
            tvCommentsImage = ListItemUtil.getTV(view, R.id.tvComments, true);
        }

    }

}
