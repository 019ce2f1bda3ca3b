/*
 * Shows the current patient's payment history in a pull-to-refresh list with an outstanding
 * balance, plus a floating button that starts an online payment. onCreate builds the
 * PaymentService and asks PaymentUtil to set up the card-payment API for the stored location and
 * practice. Its asynchronous result sets canPay and refreshes the button once views exist.
 * onViewCreated binds views through mAQuery and loads the list. The response arrives in
 * patPaymentListCallback, which stores it in the shared PatPaymentListModel singleton and then
 * fills the adapter and balance from that singleton. Long-pressing a row offers printing its
 * invoice, which is fetched through PaymentUtil and opened in a PDF viewer.
 */
package org.lanvalio.chaaps.fragments.patientBilling.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.patientBilling.adapters.PatPaymentRvAdapter;
import org.lanvalio.chaaps.fragments.patientBilling.models.PatPaymentListModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentDataModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentInvoiceModel;
import org.lanvalio.chaaps.fragments.patientBilling.services.PaymentService;
import org.lanvalio.chaaps.fragments.patientBilling.util.PaymentUtil;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * User can see list of pat payment
 * User can see add payment
 */
public class PatPaymentListFragment extends BaseFragment {

    /**
     * Rebuilt on each successful list response that holds a valid payment list.
     */
    private PatPaymentRvAdapter mPatPaymentRvAdapter;
    private RecyclerView mPatPaymentRV;
    private PaymentService mPaymentService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //Add payment button is shown only after the payment API setup succeeds.
    private boolean canPay = false;

    /**
     * Takes no arguments; the patient, practice and location all come from AppData and the stored
     * prefs.
     */
    public static PatPaymentListFragment getInstance() {
        PatPaymentListFragment fragment = new PatPaymentListFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidAct()) {
            // getPatPaymentList calls through this service, so it must exist before onViewCreated
            // triggers the first load.
            mPaymentService = new PaymentService(getAct());
        }

        if (isValidAct()) {
            final String locId = DocToMeApplication.prefs.getUserLocId();
            final String practiceId = DocToMeApplication.prefs.getPracticeId();
            // The setup result may arrive before or after onViewCreated. If it arrives before,
            // mAQuery is still null and only canPay is set; initViews later reads canPay when it
            // calls updatePayAddBtn.
            PaymentUtil.getInstance().setupFattmerchandApi(getAct(), locId, practiceId, success -> {
                if (success) {
                    canPay = true;
                    if (mAQuery != null) {
                        updatePayAddBtn();
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pat_payment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view lookups in initViews and the callbacks go through mAQuery, so it must be
        // created first.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // The first load shows the blocking loader; pull-to-refresh passes false because the
        // refresh spinner already shows progress.
        getPatPaymentList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Billing", false);
    }

    private void initViews() {
        mPatPaymentRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ll_swipe_refresh);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getPatPaymentList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mPatPaymentRV, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).clicked(e -> {
            // Opens the online payment screen prefilled with the signed-in user's data from
            // PaymentUtil.
            PaymentUtil.getInstance().invokeOnlinePaymentFragment(getAct(), PaymentUtil.getPaymentModelWithUserData());
        });
        updatePayAddBtn();
        //Remove Default visibility from XML
        mAQuery.id(R.id.tv_pat_balance).gone();
    }

    /**
     * Always hides first and shows only when canPay is set, so repeated calls from setup and
     * initViews give the same result.
     */
    private void updatePayAddBtn() {
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (canPay) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
    }

    private void getPatPaymentList(boolean showLoader) {
        // The list is fetched for the patient id held in AppData. CallBack is given its target
        // method by name, so this string and the public method below must stay in step.
        mPaymentService.getPatPaymentsList(AppData.getPid(), new CallBack(this, "patPaymentListCallback"), showLoader);
    }

    public void patPaymentListCallback(Object sender, Object rawResponse) {
        // The raw response is cast to PatPaymentListModel and copied into the singleton; every
        // later read goes through getInstance.
        PatPaymentListModel.getInstance().setList((PatPaymentListModel) rawResponse);

        // On an invalid code the server message is toasted and the previous list and balance stay
        // on screen.
        if (ServiceUtil.isValidCode(PatPaymentListModel.getInstance().response.code)) {
            //show payment list
            setPatPaymentRVAdapter();
            //set outstanding balance
            if (PatPaymentListModel.getInstance().isValidMeta()) {
                showPatientBalance(PatPaymentListModel.getInstance().response.meta.debitAmount);
            }
        } else {
            showToast(getAct(), PatPaymentListModel.getInstance().response.msg);
        }
        // Runs on both branches so the refresh spinner always stops.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void showPatientBalance(String balance) {
        // Starts at the sign plus "0". For example, with sign S a balance of "125.50" shows as
        // S125.50, while an empty or invalid balance shows as S0.
        String dollarBalance = PaymentUtil.getDollarSign(getAct()) + "0";
        if (TextUtils.isTextValid(balance)) {
            dollarBalance = PaymentUtil.getDollarSign(getAct()) + balance;
        }
        mAQuery.id(R.id.tv_pat_balance).text(TextUtils.getDifferentFontText("Outstanding Balance:", dollarBalance)).visible();
    }

    private void setPatPaymentRVAdapter() {
        // The "No data found." text stays when the list is invalid or empty. It is cleared to NONE
        // only after an adapter is set.
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
        if (PatPaymentListModel.getInstance().isValidPaymentList()) {
            mPatPaymentRvAdapter = new PatPaymentRvAdapter(getAct(), PatPaymentListModel.getInstance().response.patPaymentList);
            mPatPaymentRV.setAdapter(mPatPaymentRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mPatPaymentRV);
            Util.setListViewEmptyViewText(mAQuery, NONE);

            //Options Menu on Long Press on List Item
            mPatPaymentRvAdapter.setOnLongClickListener(view -> {
                // The row's tag is read as its PaymentDataModel; a null tag skips the dialog.
                PaymentDataModel clickedItem = (PaymentDataModel) view.getTag();
                if (clickedItem != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add("Print Invoice");

                    // pos indexes the options list built above.
                    DialogUtil.showOptionsDialog(getAct(), NONE, list, (pos) -> {
                        String optionName = list.get(pos);
                        if (TextUtils.areTwoStringEqualIgnoreCase(optionName, "Edit") || TextUtils.areTwoStringEqualIgnoreCase(optionName, "View")) {
                            PaymentUtil.getInstance().invokeAddPaymentFragment(getAct(), clickedItem);
                        } else if (TextUtils.areTwoStringEqualIgnoreCase(optionName, "Print Invoice")) {
                            //Fetch payment invoice
                            PaymentUtil.getInstance().getPaymentInvoice(getAct(), getPaymentInvoiceParam(clickedItem), true, (newStatus) -> {
                                // The viewer opens only when the fetch reports success and the
                                // invoice singleton holds valid data; otherwise nothing is shown.
                                if (newStatus) {
                                    if (PaymentInvoiceModel.getInstance().isValidData()) {
                                        //Calling the PdfViewerFragment to View the Invoices(Payment)
                                        BaseActivity.replaceFragment(getAct(),
                                                PdfViewerFragment.newInstance(PaymentInvoiceModel.getInstance().getInvoiceHash(), "Payment Invoice", true));
                                    }
                                }
                            });
                        }
                    });
                }
                // Returns true even when the tag is null, so the long press always counts as
                // handled.
                return true;
            });
        }
    }

    /**
     * Builds the invoice request from the payment id, the fixed resource type "advance" and the
     * stored practice id. A null item yields an empty object.
     */
    private JSONObject getPaymentInvoiceParam(PaymentDataModel clickedItem) {
        JSONObject object = new JSONObject();
        if (clickedItem != null) {
            try {
                object.put("resource_id", clickedItem.id);
                object.put("resource_type", "advance");
                object.put("practice_id", DocToMeApplication.prefs.getPracticeId());
            } catch (JSONException e) {
                // A JSON error is rethrown unchecked rather than sending partial parameters.
                throw new RuntimeException(e);
            }
        }
        return object;
    }
}
