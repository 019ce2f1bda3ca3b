/*
 * Runs an in-person card payment on a chosen terminal for a payment passed in the arguments. The
 * user picks a TPN from the terminal registry in FattmerchantConfigModel and presses Initiate.
 * That starts a chain of calls: a duplicate check, then saveTerminal, then getTransaction repeated
 * while the reply says it is waiting for the terminal, then saveSecurePayment on success. Each
 * step reads its result from a shared singleton model. Later steps take the transaction id back
 * from TerminalResponseModel, so the order cannot change. An image shows the initiate, processing,
 * success or error state, and the bottom buttons are hidden while the terminal works.
 */
package org.lanvalio.chaaps.fragments.patientBilling.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.patientBilling.models.DuplicateTransCheckModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.FattmerchantConfigModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentDataModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.TerminalResponseModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.TransactionResponseModel;
import org.lanvalio.chaaps.fragments.patientBilling.services.PaymentService;
import org.lanvalio.chaaps.fragments.patientBilling.util.PaymentUtil;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class SwipeCardPaymentFragment extends BaseFragment {

    private String mNavigationDirection = NONE;
    private static final String KEY_PAYMENT_DETAIL = "key_payment_detail";
    /**
     * The payment to charge. isTransDuplicate and saveTerminal dereference it, so it must be
     * non-null before Initiate is pressed.
     */
    private PaymentDataModel paymentDataModel;
    private MaterialSpinner mTpnSpinner;
    /**
     * Stays null until the user picks a TPN; saveTerminal refuses to send while it is null.
     */
    private FattmerchantConfigModel.TerminalRegistryInfo mTerminalRegistryInfo;
    private PaymentService mPaymentService;
    private ImageView mSwipeCardImg;
    private TextView mAmountTv;

    /**
     * The payment model is stored as a Serializable under KEY_PAYMENT_DETAIL and read back in
     * onCreate.
     */
    public static SwipeCardPaymentFragment getInstance(String dir, PaymentDataModel paymentDataModel) {
        final SwipeCardPaymentFragment fragment = new SwipeCardPaymentFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("direction_key", dir);
        bundle.putSerializable(KEY_PAYMENT_DETAIL, paymentDataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isValidAct()) {
            mPaymentService = new PaymentService(getAct());
        }

        if (isValidArgs()) {
            paymentDataModel = (PaymentDataModel) getSerialize(KEY_PAYMENT_DETAIL);
            mNavigationDirection = getArgDirStr();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_swipe_card_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initView();
            //populate tpn spinner data
            setTpnSpinnerData();
            // The amount is filled after initView because mAmountTv is looked up there.
            populateData();
            setTransactionGif(ReaderResponseType.INITIATE);
        }
    }

    private void initView() {
        mTpnSpinner = SpinnerUtil.getCustomSpinner(getAct(), "TPN", R.id.sp_tpn, true, null);
        mAmountTv = getTV(mAQuery, R.id.tv_amount);
        mSwipeCardImg = getImgView(mAQuery, R.id.img_swipe_card);

        // Only Initiate is visible at first; Cancel appears after a failed transaction through
        // showHideBottomBtn.
        goneView(mAQuery, new int[]{R.id.btnCancel});
        mAQuery.id(R.id.btnSave).text(getString(R.string.initiate)).clicked(view -> {
            //Check for a duplicate transaction before starting the terminal transaction
            isTransDuplicate();
        });
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            popupBack();
        });

    }

    private void populateData() {
        if (isValidPaymentDetail()) {
            // The raw amount string is shown here and the same string is sent as the subtotal in
            // saveTerminal.
            mAmountTv.setText(paymentDataModel.amountPaidDebit);
        }
    }

    private void setTpnSpinnerData() {
        // The spinner is filled only when the config holds a valid registry list. Otherwise it
        // stays empty and Initiate ends at the TPN toast.
        if (FattmerchantConfigModel.getInstance().isValidTerminalRegInfoList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mTpnSpinner,
                    SpinnerUtil.getSpinnerData(FattmerchantConfigModel.getInstance().response.data.registryInfoList),
                    item -> mTerminalRegistryInfo = (FattmerchantConfigModel.TerminalRegistryInfo) item.dataItem);
        }
    }

    /**
     * Maps each state to its drawable. The -1 sentinel skips loading; each of the four enum values
     * maps to an image, so it only guards a value outside the switch.
     */
    private void setTransactionGif(ReaderResponseType type) {
        int dravableId = -1;
        switch (type) {
            case INITIATE:
                dravableId = R.drawable.initiate;
                break;
            case PROCESSING:
                dravableId = R.drawable.processing;
                break;
            case SUCCESS:
                dravableId = R.drawable.success;
                break;
            case ERROR:
                dravableId = R.drawable.error;
                break;
        }

        if (dravableId != -1) {
            Glide.with(getAct()).load(dravableId).into(mSwipeCardImg);
        }
    }

    private void isTransDuplicate() {
        JSONObject object = new JSONObject();
        try {
            // A JSON error is only logged, and the request is still sent with whichever fields
            // were set.
            object.put("location_id", paymentDataModel.locationId);
            object.put("payment_type", paymentDataModel.getPaymentType());
            object.put("pid", paymentDataModel.pid);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        mPaymentService.isDuplicateTrans(object, new CallBack(this, "isTransDuplicateCallback"), true);
    }

    public void isTransDuplicateCallback(Object sender, Object rawResponse) {
        DuplicateTransCheckModel.getInstance().setList((DuplicateTransCheckModel) rawResponse);
        // Proceeds only when the code is valid and no duplicate is reported. Otherwise nothing
        // changes and Initiate stays available.
        if (ServiceUtil.isValidCode(DuplicateTransCheckModel.getInstance().response.code)) {
            if (!DuplicateTransCheckModel.getInstance().isDuplicate()) {
                saveTerminal();
            }
        }
    }

    private void saveTerminal() {
        // Checked before any request, so no terminal transaction starts without a chosen device.
        if (mTerminalRegistryInfo == null) {
            showToast("Please select TPN first.");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("firstname", paymentDataModel.fName);
            object.put("lastname", paymentDataModel.lName);
            // The selected terminal's register routes the charge to that device.
            object.put("register", mTerminalRegistryInfo.register);

            JSONObject meta = new JSONObject();
            meta.put("practice_id", AppData.getInstance().getPracticeId());
            meta.put("pid", paymentDataModel.pid);
            meta.put("location_id", paymentDataModel.locationId);
            meta.put("payment_type", paymentDataModel.getPaymentType());
            meta.put("subtotal", paymentDataModel.amountPaidDebit);
            meta.put("payment_date", paymentDataModel.paymentDate);
            object.put("meta", meta);

        } catch (JSONException e) {
            Logger.logException(e);
        }
        mPaymentService.saveTerminal(object, new CallBack(this, "saveTerminalCallback"), true);
    }

    public void saveTerminalCallback(Object sender, Object rawResponse) {
        TerminalResponseModel.getInstance().setList((TerminalResponseModel) rawResponse);
        if (ServiceUtil.isValidCode(TerminalResponseModel.getInstance().response.code)) {
            // Any valid code switches the image to processing. Polling starts and the buttons hide
            // only when the response also carries a valid id.
            setTransactionGif(ReaderResponseType.PROCESSING);
            if (TerminalResponseModel.getInstance().isValidId()) {
                //call getTransaction
                getTransaction(getTransactionId());
                //hide btnSave btnCancel
                showHideBottomBtn(false);
            }
        }
    }

    /**
     * Reads the id from the latest terminal response; it is meaningful only after
     * saveTerminalCallback has seen isValidId.
     */
    private String getTransactionId() {
        return TerminalResponseModel.getInstance().response.data.id;
    }

    /**
     * The same id is sent as both patient_advance_payment_id and transaction_id.
     */
    public void getTransaction(String transactionId) {
        JSONObject object = new JSONObject();
        try {
            object.put("location_id", paymentDataModel.locationId);
            object.put("patient_advance_payment_id", transactionId);
            object.put("transaction_id", transactionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PaymentUtil.getInstance().getTransaction(getAct(), object, () -> {

            // PaymentUtil stores the reply in TransactionResponseModel before this runs, so the
            // checks read the singleton.
            if (ServiceUtil.isValidCode(TransactionResponseModel.getInstance().response.code)) {
                // A message containing WAITING_MSG in any case means the terminal still awaits the
                // card. The request is re-issued with the same id until the message changes or the
                // code fails. A success reply carrying a non-waiting message matches no branch and
                // leaves the screen unchanged.
                if (isWaitingForTerminal(TransactionResponseModel.getInstance().response.data.message)) {
                    //call loop for getTransaction
                    getTransaction(getTransactionId());
                } else if (!TransactionResponseModel.getInstance().isSuccess()) {
                    // On a declined or failed transaction the buttons come back so the user can
                    // retry or cancel.
                    setTransactionGif(ReaderResponseType.ERROR);
                    if (TextUtils.isTextValid(TransactionResponseModel.getInstance().response.data.message)) {
                        showToast(TransactionResponseModel.getInstance().response.data.message);
                    }
                    showHideBottomBtn(true);
                } else if (TransactionResponseModel.getInstance().isSuccess() && !TransactionResponseModel.getInstance().isValidMessage()) {
                    //save secure payment
                    setTransactionGif(ReaderResponseType.SUCCESS);
                    // Runs only after a success with no message; the success image is set first.
                    saveSecurePayment();
                }
            } else {
                // An invalid code ends polling with the error image and restores the buttons.
                setTransactionGif(ReaderResponseType.ERROR);
                showHideBottomBtn(true);
            }
        });
    }

    /**
     * Records the completed charge with the fixed transaction type "charge" and the current user
     * id from AppData, reusing the terminal transaction id.
     */
    private void saveSecurePayment() {
        JSONObject object = new JSONObject();
        try {
            object.put("location_id", paymentDataModel.locationId);
            object.put("practice_id", AppData.getInstance().getPracticeId());
            object.put("ethizo_user_id", AppData.getUserId());
            object.put("transaction_id", getTransactionId());
            object.put("payment_type", paymentDataModel.getPaymentType());
            object.put("transaction_type", "charge");
            object.put("pid", paymentDataModel.pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PaymentUtil.getInstance().saveSecurePayment(getAct(), object, success -> {
            // The general message is toasted whatever the success flag is.
            showToast(Constants.getGeneralMsg());
            if (ServiceUtil.isGeneralCodeValid()) {
            }
        });
    }

    /**
     * Hides both buttons first, then shows both only when isShow is set, so they never get out of
     * step.
     */
    private void showHideBottomBtn(boolean isShow) {
        mAQuery.id(R.id.btnCancel).gone();
        mAQuery.id(R.id.btnSave).gone();

        if (isShow) {
            mAQuery.id(R.id.btnCancel).visible();
            mAQuery.id(R.id.btnSave).visible();
        }
    }

    private boolean isWaitingForTerminal(String message) {
        // An empty or invalid message counts as not waiting.
        if (TextUtils.isTextValid(message) && TextUtils.containsAnyCase(message, PaymentUtil.WAITING_MSG)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isValidPaymentDetail() {
        return paymentDataModel != null;
    }

    /**
     * The display states used by setTransactionGif.
     */
    private enum ReaderResponseType {
        INITIATE,
        PROCESSING,
        SUCCESS,
        ERROR
    }

}
