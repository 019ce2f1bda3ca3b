/*
 * Runs the app's patient-payment server calls and screen changes from one shared object. Each
 * request method stores its caller's listener in a field, starts a PaymentService call and names a
 * callback method of this class by string. That callback copies the result into a shared model
 * singleton, tells the stored listener once and then sets the field to null. Only one listener of
 * each kind is kept, so a second request of the same kind made before the first answers replaces
 * the first caller's listener. The static helpers build spinner lists, check amounts and fill a
 * payment model from the current user.
 */
package org.lanvalio.chaaps.fragments.patientBilling.util;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicStatesItemModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.fragments.patientBilling.enums.SpinnerOptions;
import org.lanvalio.chaaps.fragments.patientBilling.fragments.AddPatBillingFragment;
import org.lanvalio.chaaps.fragments.patientBilling.fragments.OnlinePatBillingFragment;
import org.lanvalio.chaaps.fragments.patientBilling.fragments.SwipeCardPaymentFragment;
import org.lanvalio.chaaps.fragments.patientBilling.models.AddPatientPaymentModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.ChargePaymentDoneModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.ESuperBillSettingModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.FattmerchantConfigModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PatPaymentListModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentDataModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentInvoiceModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.TransactionResponseModel;
import org.lanvalio.chaaps.fragments.patientBilling.services.PaymentService;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class PaymentUtil {

    /**
     * Prefix added to this class's log lines so payment logs can be filtered together.
     */
    private static  final String TAG = "Patient Payment ::: ";
    /**
     * Returned unchanged by getUserId.
     */
    private static final String USER_ID = "7089";
    /**
     * Text that isValidAmount rejects. The check compares strings, not numbers: "0.00" gives
     * false, but "0.0" or "0" gives true.
     */
    private static final String EMPTY_AMOUNT = "0.00";
    public static final String WAITING_MSG = "terminalservice.waiting";

    /**
     * Created on the first getInstance call and reused after that. All listener fields below
     * therefore belong to every caller of the class.
     */
    private static PaymentUtil instance = null;

    private LoadApiListener mLoadFattmerchentConfigListener;
    private LoadApiListener mOnPaymentChargedListener;
    private OnLoadSettingListener mOnLoadSettingListener;
    private OnLoadSettingListener mBillOnLoadSettingListener;
    private OnLoadSettingListener mOnLoadEncEnmListener;
    private LoadApiListener mPaymentInvoiceListener;
    private LoadApiListener mSavePrintApiListener;
    private OnDoneListener mOnTransactionDone;
    private LoadApiListener mOnSaveSecurePaymentDone;

    public static PaymentUtil getInstance() {
        if (instance == null) {
            instance = new PaymentUtil();
        }
        return instance;
    }

    /**
     * Does nothing unless both ids are valid text. Builds {"location_id", "practice_id"} and loads
     * the config, from cache or from the server. Only when that load succeeds and the API key is
     * valid does it start the card SDK with the omni API key and report whether the web token is
     * valid. On any failure along the way, callBackListener is never called.
     */
    public void setupFattmerchandApi(final FragmentActivity mActivity, String locationId, String practiceId, final LoadApiListener callBackListener) {
        Logger.log(TAG + "Fattmerchent setupFattmerchandApi");
        if (TextUtils.isTextValid(locationId) && TextUtils.isTextValid(practiceId)) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("location_id", locationId);
                jsonObject.put("practice_id", practiceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadFattmerchantConfig(mActivity, jsonObject, new LoadApiListener() {
                @Override
                public void onLoadData(boolean isSuccess) {
                    if (isSuccess) {
                        if (FattmerchantConfigModel.getInstance().isValidApiKey()) {
                            FattmarchentUtil.Companion.initializeOmni(mActivity, FattmerchantConfigModel.getInstance().getOmniApiKey());
                            Logger.log(TAG + "Fattmerchent setupFattmerchandApi SDK token set");

                            if (callBackListener != null) {
                                callBackListener.onLoadData(FattmerchantConfigModel.getInstance().isValidOmniWebToken());
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadFattmerchantConfig(FragmentActivity mActivity, JSONObject jsonObject, final LoadApiListener mLoadFattmerchentConfigListener) {
        if(mActivity == null) {
            return;
        }

        // If the cached config is still valid, the listener is answered at once with true and no
        // request is sent.
        if (FattmerchantConfigModel.getInstance().isDataValid()) {
            if(mLoadFattmerchentConfigListener != null) {
                mLoadFattmerchentConfigListener.onLoadData(FattmerchantConfigModel.getInstance().isDataValid());
            }
        } else {
            this.mLoadFattmerchentConfigListener = mLoadFattmerchentConfigListener;

            PaymentService service = new PaymentService(mActivity);
            service.loadFattMerchantConfig(jsonObject, new CallBack(this, "loadFattmerchandConfigCallback"), false);
        }
    }

    /**
     * Named by the string given to CallBack in loadFattmerchantConfig, so the two must stay in
     * step. It reports success only when the response code is valid and the stored data is valid
     * too.
     */
    public void loadFattmerchandConfigCallback(Object sender, Object result) {
        FattmerchantConfigModel.getInstance().setList((FattmerchantConfigModel) result);

        if (mLoadFattmerchentConfigListener != null) {
            mLoadFattmerchentConfigListener.onLoadData(ServiceUtil.isValidCode(FattmerchantConfigModel.getInstance().response.code) && FattmerchantConfigModel.getInstance().isDataValid());
            mLoadFattmerchentConfigListener = null;
        }
    }

    /**
     * Clears the cached config singleton. loadFattmerchantConfig reuses cached data only while
     * isDataValid holds.
     */
    public static void clearPaymentToken() {
        Logger.log(TAG + "Fattmerchent clearPaymentToken");
        FattmerchantConfigModel.getInstance().onClearData();
    }

    public void invokeSwipeCardFragment(FragmentActivity mActivity, String scanningId, PaymentDataModel paymentDataModel) {
        BaseActivity.replaceFragment(mActivity, SwipeCardPaymentFragment.getInstance(scanningId, paymentDataModel));
    }

    /**
     * Resets the shared add-payment model before the fragment is created. A null activity skips
     * both steps.
     */
    public void invokeAddPaymentFragment(FragmentActivity mActivity, PaymentDataModel paymentModel) {
        if(mActivity != null) {
            AddPatientPaymentModel.getInstance().onClearData();
            BaseActivity.replaceFragment(mActivity, AddPatBillingFragment.newInstance("", paymentModel));
        }
    }

    public void invokeOnlinePaymentFragment(FragmentActivity mActivity, PaymentDataModel paymentModel) {
        if(mActivity != null) {
            BaseActivity.replaceFragment(mActivity, OnlinePatBillingFragment.newInstance("", paymentModel));
        }
    }

    /**
     * Returns the dollar-sign string resource, or "" when there is no activity to read resources
     * from.
     */
    public static String getDollarSign(FragmentActivity mActivity) {
        if (mActivity != null) {
            return mActivity.getResources().getString(R.string.dollar_sign);
        }
        return "";
    }

    /**
     * Resets both the add-payment model and the payment-list model in one call.
     */
    public static void clearPaymentsModels() {
        AddPatientPaymentModel.getInstance().onClearData();
        PatPaymentListModel.getInstance().onClearData();
    }

    /**
     * Returns false for null or invalid text and for EMPTY_AMOUNT in any letter case. Any other
     * text is accepted without being parsed as a number.
     */
    public static boolean isValidAmount(String amount) {
        if (TextUtils.isTextValid(amount)) {
            if (TextUtils.areTwoStringEqualIgnoreCase(amount, EMPTY_AMOUNT)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Without an activity, nothing is stored or sent and onDoneListener is never called.
     */
    public void getTransaction(final FragmentActivity mActivity, JSONObject jsonObject, OnDoneListener onDoneListener) {
        if (mActivity != null) {
            mOnTransactionDone = onDoneListener;

            PaymentService service = new PaymentService(mActivity);
            service.getTransaction(jsonObject, new CallBack(this, "getTransactionCallback"), false);
        }
    }

    /**
     * Stores the transaction result. It calls performDone whatever the response code was, so the
     * listener must check TransactionResponseModel itself.
     */
    public void getTransactionCallback(Object sender, Object result) {
        TransactionResponseModel.getInstance().setList((TransactionResponseModel) result);

        if (mOnTransactionDone != null) {
            mOnTransactionDone.performDone();
            mOnTransactionDone = null;
        }
    }

    /**
     * The progress flag is fixed to true here, unlike the other requests, which take it as a
     * parameter.
     */
    public void saveSecurePayment(final FragmentActivity mActivity, JSONObject jsonObject, LoadApiListener loadApiListener) {
        if (mActivity != null) {
            mOnSaveSecurePaymentDone = loadApiListener;

            PaymentService service = new PaymentService(mActivity);
            service.saveSecurePayment(jsonObject, new CallBack(this, "saveSecurePaymentCallback"), true);
        }
    }

    /**
     * Success is judged from the shared GeneralModel by isGeneralCodeValid, so it reflects the
     * response that was just stored.
     */
    public void saveSecurePaymentCallback(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);

        if (mOnSaveSecurePaymentDone != null) {
            mOnSaveSecurePaymentDone.onLoadData(ServiceUtil.isGeneralCodeValid());
            mOnSaveSecurePaymentDone = null;
        }
    }

    /**
     * Returns early on a null activity, leaving any earlier charge listener in place.
     */
    public void chargePaymentCopay(FragmentActivity mActivity, JSONObject jsonObject, boolean showProgress, LoadApiListener mOnPaymentChargedListener) {
        if(mActivity == null) {
            return;
        }

        this.mOnPaymentChargedListener = mOnPaymentChargedListener;

        PaymentService service = new PaymentService(mActivity);
        service.chargeCopayPayment(jsonObject, new CallBack(this, "onPaymentChargedCallback"), showProgress);
    }

    /**
     * Reports whether the charge response code is valid, then clears the listener so a later
     * callback cannot notify it again.
     */
    public void onPaymentChargedCallback(Object sender, Object result) {
        ChargePaymentDoneModel.getInstance().setList((ChargePaymentDoneModel) result);

        if (mOnPaymentChargedListener != null) {
            mOnPaymentChargedListener.onLoadData(ServiceUtil.isValidCode(ChargePaymentDoneModel.getInstance().response.code));
            mOnPaymentChargedListener = null;
        }
    }

    /**
     * Reads lists from the demographics metadata singleton, which must already be loaded. The
     * result is never null: an empty list comes back for options with no case here or when the
     * data is missing.
     */
    public static ArrayList<SpinnerItem> getSpinnerData(SpinnerOptions option) {
        DemographicsMetaModel metaModel = DemographicsMetaModel.getInstance();

        switch (option) {
            // These three cases fall through to one branch, so all three get the same list.
            case CONTACT_TYPE:
            case VETERAN:
            case ENGLISH_PROFICIENCY:
                if (metaModel.isValidResidentialStatus()) {
                    return SpinnerUtil.getSpinnerData(metaModel.response.data.residentialStatus);
                }
                break;
            case STATE:
                if (metaModel.isValidState()) {
                    // Each state becomes a SpinnerItem keyed by its id and holding the whole
                    // model, so the selection can be mapped back to the state object.
                    ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
                    for (DemographicStatesItemModel model : metaModel.response.data.state) {
                        spinnerItems.add(new SpinnerItem(model.id, model));
                    }
                    return spinnerItems;
                }
                break;
        }

        return new ArrayList<>();
    }

    /**
     * The listener goes both to the service and to the field that billingSettingCallBack uses.
     * Exceptions raised while starting the request are logged and not passed on.
     */
    public void loadBillingSetting(FragmentActivity mActivity, String preSetiingApi, boolean showProgress, OnLoadSettingListener callBack) {
        try {
            mOnLoadSettingListener = callBack;
            PaymentService service = new PaymentService(mActivity);
            service.getBillingSetting(callBack, preSetiingApi, new CallBack(this, "billingSettingCallBack"), showProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Notifies only when a response exists and its code is valid. On failure, the listener is
     * neither called nor cleared until the next loadBillingSetting call replaces it.
     */
    public void billingSettingCallBack(Object sender, Object result) {
        ESuperBillSettingModel.getInstance().setList((ESuperBillSettingModel) result);
        if (ESuperBillSettingModel.getInstance().response != null && ServiceUtil.isValidCode(ESuperBillSettingModel.getInstance().response.code)) {
            Logger.log("billing Setting loadded successfully");

            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
                mOnLoadSettingListener = null;
            }
        }
    }

    /**
     * Same store-then-request pattern as the other calls. Its result is judged through
     * GeneralModel in savePrintPaymentCallback.
     */
    public void savePrintPayment(FragmentActivity mActivity, JSONObject jsonObject, boolean showProgress, LoadApiListener loadApiListener) {
        if (mActivity != null) {
            mSavePrintApiListener = loadApiListener;

            PaymentService paymentService = new PaymentService(mActivity);
            paymentService.savePrintPayment(jsonObject, new CallBack(this, "savePrintPaymentCallback"), showProgress);
        }
    }

    /**
     * Shares GeneralModel with saveSecurePaymentCallback, so whichever of the two answers last
     * decides what that model holds.
     */
    public void savePrintPaymentCallback(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (mSavePrintApiListener != null) {
            mSavePrintApiListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mSavePrintApiListener = null;
        }
    }

    /**
     * The invoice result lands in PaymentInvoiceModel, where the listener's owner reads it after a
     * true result.
     */
    public void getPaymentInvoice(FragmentActivity mActivity, JSONObject jsonObject, boolean showProgress, LoadApiListener loadApiListener) {
        if (mActivity != null) {
            mPaymentInvoiceListener = loadApiListener;

            PaymentService paymentService = new PaymentService(mActivity);
            paymentService.getPaymentInvoice(jsonObject, new CallBack(this, "getPaymentInvoiceCallback"), showProgress);
        }
    }

    /**
     * Success means only that the response code is valid. The invoice contents are not checked
     * here.
     */
    public void getPaymentInvoiceCallback(Object sender, Object result) {
        PaymentInvoiceModel.getInstance().setList((PaymentInvoiceModel) result);
        if (mPaymentInvoiceListener != null) {
            mPaymentInvoiceListener.onLoadData(ServiceUtil.isValidCode(PaymentInvoiceModel.getInstance().response.code));
            mPaymentInvoiceListener = null;
        }
    }

    /**
     * Always returns a new model with amountPaidDebit set to "". With no current user, only that
     * field is set. Otherwise the name, contact and address fields are copied from the user, and
     * omniPaid is set to false.
     */
    public static PaymentDataModel getPaymentModelWithUserData() {
        PaymentDataModel dataModel = new PaymentDataModel();
        dataModel.amountPaidDebit = "";

        UserModel.User userData = DocToMeApplication.prefs.getAppCurrentUser();
        if (userData == null) {
            return dataModel;
        }

        dataModel.fName = userData.firstName;
        dataModel.lName = userData.lastName;
        dataModel.email = userData.email;
        dataModel.phone = userData.phoneCell;
        dataModel.address1 = userData.street;
        dataModel.city = userData.city;
        dataModel.state = userData.state;
        dataModel.zipCode = userData.zip;
        dataModel.omniPaid = false;

        return dataModel;
    }

    public static String getUserId() {
        return USER_ID;
    }

}
