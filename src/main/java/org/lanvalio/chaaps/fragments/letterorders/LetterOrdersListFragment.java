/*
 * Shows the current patient's letters and orders in a RecyclerView fed from the shared
 * LetterOrderModel singleton. When the view is created, valid data already held by the singleton
 * is shown at once. Otherwise LetterOrderService fetches the list, and the service reports back
 * through a CallBack naming letterOrderListCallBack, which stores the result in the singleton and
 * rebuilds the adapter. Swipe-to-refresh repeats that fetch. Tapping a row requests that letter's
 * preview, and letterOrderPreviewListCallBack stores it in LetterOrderEditPreviewModel and swaps
 * in LetterOrdersPreviewFragment when the data is valid.
 */
package org.lanvalio.chaaps.fragments.letterorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Vitals.enums.VitalsFilterEnum;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListItemModel;
import org.lanvalio.chaaps.fragments.letterorders.models.LetterOrderEditPreviewModel;
import org.lanvalio.chaaps.fragments.letterorders.models.LetterOrderModel;
import org.lanvalio.chaaps.fragments.letterorders.services.LetterOrderService;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppLabel;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class LetterOrdersListFragment extends BaseFragment {
    private RecyclerViewAdapter<LetterOrderModel.Data> mLetterAdapter;
    private String mNavigationDirection;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String paramStartDate = "";
    private String paramEndDate = "";
    private VitalsFilterEnum mFilterEnum;
    private boolean isLoadingMore = true;
    private RecyclerView mLetterOrderListView;
    private VitalsListItemModel mDeletedItem;
    private TextView mTvCurrentHeader;
    private AQuery headerQuery;
    private PaginationMetaModel paginationMetaModel;
    private boolean mLoadingData = false;
    private int page = 1;
    private LetterOrderService letterOrderService;
    /**
     * Stores the patient under "patientPassingKey" and the direction under "direction_key";
     * onCreate reads the direction back by that same key, so the strings must stay in step.
     */
    public static LetterOrdersListFragment newInstance(Patient patient, String direction) {

        LetterOrdersListFragment fragment = new LetterOrdersListFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated because both the first load and the refresh
        // listener call through this service.
        letterOrderService = new LetterOrderService(getAct());

        // Without valid arguments mNavigationDirection stays null, and onViewCreated then leaves
        // the options menu setting as it was.
        if (isValidArgs()) {
            mNavigationDirection = getArgStr("direction_key");
        }
    }// onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vitals_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingData = false;
        // A non-empty direction string turns off this fragment's options menu.
        if (TextUtils.isTextValid(mNavigationDirection)) {
            setHasOptionsMenu(false);
        }
        updateFilterOnRefresh();

        mAQuery = new AQuery(getAct(), view);

        mLetterOrderListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        // A refresh fetches with the isShow flag false, whereas the first load passes true;
        // letterOrderListCallBack ends the refresh animation when the result arrives.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, ()->{

            updateFilterOnRefresh();
            loadLetterOrdersList(false);
        });

        RefreshLayoutUtil.setRefreshScrollListener(mLetterOrderListView, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).visibility(View.GONE).clicked(v -> {

        });
        // Data left in the singleton by an earlier fetch is reused without a request, so after the
        // first load the list only changes on a swipe refresh.
        if (!LetterOrderModel.getInstance().isValidData()) {

            loadLetterOrdersList(true);

        } else {

            setLetterOrderAdapter();
        }

    }

    /**
     * Takes the patient id from AppData rather than from the fragment arguments; the result comes
     * back on letterOrderListCallBack.
     */
    private void loadLetterOrdersList(boolean isShow) {
        String myString = AppData.getInstance().getPatPid();
        letterOrderService.getLetterOrderList(myString, new CallBack(this, "letterOrderListCallBack"), isShow);

    }

    /**
     * Named by a string in the CallBack built in loadLetterOrdersList, so it must stay public and
     * keep that name. The result is cast to LetterOrderModel, so any other type throws
     * ClassCastException. The response code is turned into text by concatenation, e.g. 200 becomes
     * "200", before ServiceUtil checks it.
     */
    public void letterOrderListCallBack(Object sender, Object result) {
        LetterOrderModel.getInstance().setList((LetterOrderModel) result);

        String res = "" + LetterOrderModel.getInstance().response.code;

        boolean isValidResponse = ServiceUtil.isValidCode(res);
        if (isValidResponse && LetterOrderModel.getInstance().isValidData()) {

            setLetterOrderAdapter();
        } else {

            setLetterOrderAdapter();
        }

        // Runs on every result, including the first load where no swipe began, so a pending
        // refresh animation never stays on screen.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Reads only the singleton, so it can be called both for cached data and after a fetch. On
     * invalid data it shows "No record found" and detaches any adapter, so rows from an earlier
     * result do not linger. Otherwise it builds a new adapter on each call and clears the empty
     * text.
     */
    private void setLetterOrderAdapter() {

        if (!LetterOrderModel.getInstance().isValidData()) {

            Util.setListViewEmptyViewText(mAQuery, "No record found");
            mLetterAdapter = null;
            mLetterOrderListView.setAdapter(null);
            return;
        }

        // The adapter is given response.data from the singleton directly; a later setList and
        // rebuild replaces it with a fresh adapter.
        mLetterAdapter = new RecyclerViewAdapter<LetterOrderModel.Data>(LetterOrderModel.getInstance().response.data) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View vw = ListItemUtil.getInflatedLayout(getAct(), R.layout.letter_order_item_layout, parent);
                return new ItemViewHolder(vw);
            }


            @Override
            public void onBindData(RecyclerView.ViewHolder holder, LetterOrderModel.Data data) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                itemHolder.noteCheckbox.setVisibility(View.GONE);

                // Only signed letters (isSigned == 1) get an enabled box, and a box is checked
                // only if the item is also signed, so an unsigned item always shows unchecked.
                itemHolder.noteCheckbox.setEnabled(data.isSigned == 1? true: false);
                itemHolder.noteCheckbox.setChecked(data.isChecked && data.isSigned == 1? true: false);

                itemHolder.letterType.setText("Type: ");
                itemHolder.letterTypeValue.setText(data.templateType);

                itemHolder.createdByTitleTv.setText("Created By: ");
                itemHolder.createdByValueTv.setText(data.createdBy);

                itemHolder.statusLabelTv.setText("Status: ");
                // getIntToBoolean decides the label: true gives "signed", and anything else gives
                // "draft".
                String status = TextUtils.getIntToBoolean(data.isSigned)? "signed" : "draft" ;
                itemHolder.statusLabelValueTv.setText(status);
                itemHolder.statusLayout.setVisibility(View.VISIBLE);

                itemHolder.createdOnTv.setText("Created On");
                itemHolder.createdOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(data.created));

                // The print-count row depends on printedBy, not on printCount, so an item without
                // printedBy text shows no count.
                itemHolder.printLayout.setVisibility((TextUtils.isTextValid(data.printedBy)? View.VISIBLE: View.GONE));
                itemHolder.printTitleTv.setText("Print Count");
                itemHolder.printValueTv.setText(data.printCount);

                // Rows are recycled, so both branches set visibility; otherwise a row hidden for
                // one item would stay hidden when reused for an item that has printedBy.
                if(!TextUtils.isTextValid(data.printedBy)){
                    itemHolder.printByTitleTv.setVisibility(View.GONE);
                    itemHolder.printByValueTv.setVisibility(View.GONE);
                }else{
                    // set for printed by
                    itemHolder.printByTitleTv.setVisibility(View.VISIBLE);
                    itemHolder.printByValueTv.setVisibility(View.VISIBLE);
                    itemHolder.printByTitleTv.setText(AppLabel.PRINTED_BY);
                    itemHolder.printByValueTv.setText(data.printedBy);
                }


                itemHolder.printByTitleTv.setText(AppLabel.PRINTED_BY);
                itemHolder.printByValueTv.setText(data.printedBy);
                // printedOn is checked on its own, so a row may show the print date without the
                // printer name, or the reverse.
                if(!TextUtils.isTextValid(data.printedOn)){
                    itemHolder.printOnTv.setVisibility(View.GONE);
                    itemHolder.printOnValueTv.setVisibility(View.GONE);}
                else{
                    // set for printed on
                    itemHolder.printOnTv.setVisibility(View.VISIBLE);
                    itemHolder.printOnValueTv.setVisibility(View.VISIBLE);
                    itemHolder.printOnTv.setText(AppLabel.PRINT_ON);
                    itemHolder.printOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(data.printedOn));

                }



                // Requests the preview by this item's id and the current patient id; the answer
                // goes to letterOrderPreviewListCallBack.
                itemHolder.itemView.setOnClickListener(view -> {


                    letterOrderService.getLetterOrderPreviewList(false, data.id, AppData.getInstance().getPatPid(), new CallBack(LetterOrdersListFragment.this, "letterOrderPreviewListCallBack"), true);


                });
                showViews(itemHolder.letterLayout);

                itemHolder.letterName.setText("Letter");
                // A missing or empty template name shows as an empty value instead of being passed
                // straight to setText.
                itemHolder.letterNameValue.setText(TextUtils.isTextValid(data.templateName) ? data.templateName : "");
            }
        };
        // Layout settings are applied again on each rebuild, just before the new adapter is
        // attached.
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mLetterOrderListView);

        mLetterOrderListView.setAdapter(mLetterAdapter);
        // Clears the empty-view text, since a "No record found" message from an earlier empty
        // result would otherwise stay visible.
        Util.setListViewEmptyViewText(mAQuery, NONE);

    }

    /**
     * Also called by name through CallBack. The result is cast to LetterOrderEditPreviewModel and
     * kept in its singleton. The preview fragment receives response.data as its argument, so it
     * does not read the singleton itself. Invalid data only shows a toast, and the list stays on
     * screen.
     */
    public void letterOrderPreviewListCallBack(Object sender, Object result) {
        LetterOrderEditPreviewModel.getInstance().setList((LetterOrderEditPreviewModel) result);

        boolean isValidResponse = LetterOrderEditPreviewModel.getInstance().isValidData();
        if (isValidResponse) {
            // push new Fragment

            BaseActivity.replaceFragment(getAct(), LetterOrdersPreviewFragment.getInstance(LetterOrderEditPreviewModel.getInstance().response.data));

        } else {
            showToast("No Letters/Orders data found");
        }
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    /**
     * Called both at view creation and before each refresh fetch, so the filter always starts as
     * ALL.
     */
    private void updateFilterOnRefresh() {
        mFilterEnum = VitalsFilterEnum.ALL;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title is applied again each time this fragment starts, for example
        // after the preview fragment is left.
        setActionBarTitle("Letters and Orders", true);
    }// onStart

    @Override
    public void onResume() {
        super.onResume();
    }// onResume

    private String getVitalsUrl() {
        if (mFilterEnum != null) {
            switch (mFilterEnum) {

                case ALL:
                    break;
                case THIS_ENCOUNTER:
                    break;
                case DATE_RANGE:
                    break;
                default:
                    break;
            }
        }
        return String.format(Urls.getVitalsList(), AppData.getUserToken(), getPatPid());
    }


    @Override
    public void onDestroyView() {
        // Releases the swipe layout before the view is torn down by the base class.
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        super.onDestroyView();
    }

    /**
     * Each row section is a two-label block, with leftLabelTV as the title and rightLabelTV as the
     * value. The holder looks up both once per inflated row, and onBindData only sets text and
     * visibility on them.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView letterName, letterNameValue;
        TextView letterType, letterTypeValue;
        TextView createdOnTv, createdOnValueTv;
        TextView printTitleTv, printValueTv;
        TextView printByTitleTv, printByValueTv, printOnTv, printOnValueTv;
        CheckBox noteCheckbox;
        LinearLayout letterLayout;
        LinearLayout printLayout;
        LinearLayout statusLayout;
        TextView statusLabelTv, statusLabelValueTv;
        TextView createdByTitleTv, createdByValueTv;

        TextView lastUpdatedByTV;

        ItemViewHolder(View updatedByTV) {
            super(updatedByTV);

            letterLayout = itemView.findViewById(R.id.enc_bill_Tv);
            noteCheckbox = itemView.findViewById(R.id.letter_checkBox);
            letterName = letterLayout.findViewById(R.id.leftLabelTV);
            setTextSize(letterName);
            letterNameValue = letterLayout.findViewById(R.id.rightLabelTV);
            setTextColor(letterNameValue);

            letterType = itemView.findViewById(R.id.encDateTimeTV).findViewById(R.id.leftLabelTV);
            letterTypeValue = itemView.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV);

            statusLayout = itemView.findViewById(R.id.letter_status);
            statusLabelTv = statusLayout.findViewById(R.id.leftLabelTV);
            statusLabelValueTv = statusLayout.findViewById(R.id.rightLabelTV);

            createdOnTv = itemView.findViewById(R.id.createdOn).findViewById(R.id.leftLabelTV);
            createdOnValueTv = itemView.findViewById(R.id.createdOn).findViewById(R.id.rightLabelTV);

            printLayout = itemView.findViewById(R.id.printCount);
            printTitleTv = printLayout.findViewById(R.id.leftLabelTV);
            printValueTv = printLayout.findViewById(R.id.rightLabelTV);

            printByTitleTv = itemView.findViewById(R.id.printed_by).findViewById(R.id.leftLabelTV);
            printByValueTv = itemView.findViewById(R.id.printed_by).findViewById(R.id.rightLabelTV);

            // The title label of the updated-by block is hidden, so only its value shows, in gray.
            itemView.findViewById(R.id.updatedByTV).findViewById(R.id.leftLabelTV).setVisibility(View.GONE);
            lastUpdatedByTV = itemView.findViewById(R.id.updatedByTV).findViewById(R.id.rightLabelTV);
            lastUpdatedByTV.setTextColor(getColor(R.color.gray_2));

            printOnTv = itemView.findViewById(R.id.printed_on).findViewById(R.id.leftLabelTV);
            printOnValueTv = itemView.findViewById(R.id.printed_on).findViewById(R.id.rightLabelTV);

            createdByTitleTv = itemView.findViewById(R.id.createdByTV).findViewById(R.id.leftLabelTV);
            createdByValueTv = itemView.findViewById(R.id.createdByTV).findViewById(R.id.rightLabelTV);

        }

        /**
         * Despite its name, this sets the colour to black and also sets the size to 16 sp.
         */
        private void setTextColor(TextView letterNameValue) {
            letterNameValue.setTextColor(getColor(R.color.black));
            letterNameValue.setTextSize(16);
        }

        /**
         * Sets the size to 14 sp, so the letter-name title is smaller than its 16 sp value.
         */
        private void setTextSize(TextView letterName) {
            letterName.setTextSize(14);

        }
    }
}
