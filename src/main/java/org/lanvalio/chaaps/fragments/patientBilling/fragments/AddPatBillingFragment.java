/*
 * A form screen for entering a new patient payment or viewing and editing an existing one.
 * newInstance puts a navigation direction and an optional PaymentDataModel into the arguments.
 * onCreate copies that payment into the shared AddPatientPaymentModel singleton; populateData and
 * the spinner setup read from it, and the spinner listeners write back to it. Views are built once
 * demographics metadata is present, and the spinners once billing settings are present; each is
 * loaded on demand if missing. The chosen payment method decides whether the check/ACH fields or
 * the credit card fields show. Save validates the form, then sends a JSON request through
 * PaymentUtil and returns to the previous screen on success.
 */
package org.lanvalio.chaaps.fragments.patientBilling.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.DemographicUtil;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.AddPatientPaymentModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.ESuperBillSettingModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentDataModel;
import org.lanvalio.chaaps.fragments.patientBilling.util.PaymentUtil;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;

public class AddPatBillingFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the existing payment; onCreate reads it back with
     * getSerialize.
     */
    public static final String KEY_PAYMENT_DETAIL_MODEL = "key_payment_detail_model";
    /**
     * The five method names are compared exactly with the selected payment type's value text, to
     * choose which sections show and which fields checkFormValidation requires.
     */
    public static final String PAYMENT_CASH ="Cash";
    public static final String PAYMENT_CHECK = "Check";
    public static final String PAYMENT_ACH = "ACH";
    public static final String PAYMENT_CREDIT_CARD = "Credit Card";
    public static final String PAYMENT_OTHER = "Other";
    /**
     * Navigation direction from the arguments, passed on unchanged to the swipe card screen.
     */
    private String mNavigationDirection;
    /**
     * Existing payment being viewed or edited; null means a new payment, which also makes the form
     * always editable.
     */
    private PaymentDataModel mPaymentDataModel;
    /**
     * Section containers for the credit card fields, the check/ACH fields and the online/swipe
     * payment buttons; only updatePaymentViewsFromType changes their visibility.
     */
    private LinearLayout mLlCreditCardLocal, mLlCheckAchPayment, mLlPaymentBtn;
    private CurrencyEditText mEtPaymentAmount;
    private EditText mEtPaymentDate, mEtPaymentBankName;
    private EditText mEtInvoiceNumber, mEtLocalCreditCardNum, mEtLocalCreditCardExpiry, mEtPaymentCheckNum, mEtPaymentCheckDate, mEtComments;
    private MaterialSpinner mSpPaymentMethod, mSpLocation, mSpCreditCardType;

    public AddPatBillingFragment() {
        // Required empty public constructor
    }

    /**
     * paymentData may be null to open an empty form for a new payment; a non-null one prefills the
     * form and may make it read-only.
     */
    public static AddPatBillingFragment newInstance(String navDir, PaymentDataModel paymentData) {
        AddPatBillingFragment instance = new AddPatBillingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navDir);
        bundle.putSerializable(KEY_PAYMENT_DETAIL_MODEL, paymentData);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment is copied into the shared model here, before any view exists, so
        // populateData and the adapter setup later find the copied values.
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
            mPaymentDataModel = (PaymentDataModel) getSerialize(KEY_PAYMENT_DETAIL_MODEL);
            if (isValidPaymentData()) {
                setAddPaymentModel();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_pat_billing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery is bound to the inflated view, so the id lookups in initViews resolve inside
        // this layout.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            // If demographics metadata is not loaded yet, initViews runs from the load callback
            // instead, whatever isSuccess reports.
            if (DemographicsMetaModel.getInstance().isValidData()) {
                initViews();
            } else {
                DemographicUtil.getInstance().loadDemographicsMeta(getAct(), false, false, isSuccess -> initViews());
            }
        }
    }

    private void initViews() {
        mLlPaymentBtn = getLinearLayout(mAQuery, R.id.ll_payment_btn);
        mLlCheckAchPayment = getLinearLayout(mAQuery, R.id.ll_check_ach_payment);
        mLlCreditCardLocal = getLinearLayout(mAQuery, R.id.ll_credit_card);
        // payment date
        mEtPaymentDate = getDisabledInputReq("Payment Date", R.id.et_payment_date);
        // A new payment's date starts as today, an edited one keeps its stored date; the field is
        // disabled for typing.
        mEtPaymentDate.setText(DateTimeUtil.getCurrentDate(true));
        if (isValidPaymentData() && DateTimeUtil.isValidDate(mPaymentDataModel.paymentDate)) {
            mEtPaymentDate.setText(DateTimeUtil.getDisplayDate(mPaymentDataModel.paymentDate));
        }
        //payment amount and comments
        mEtPaymentAmount = Util.getCurrencyFloatingInput(mAQuery, getStr(R.string.amount), R.id.et_payment_amount, 0, true);
        mEtComments = Util.getFloatingLabelCommentInput(mAQuery, getStr(R.string.comments), R.id.et_comments, false);

        // spinners
        mSpPaymentMethod = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.payment_method), R.id.sp_payment_method,
                true, null);
        mSpLocation = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.location), R.id.sp_location, true, null);
        //payment check group
        mEtPaymentCheckNum = Util.getFloatingLabelInput(mAQuery, getStr(R.string.cheque_number), R.id.et_check_number, 0, true);
        mEtPaymentBankName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.bank_name), R.id.et_payment_bank_name, 0, false);
        mEtPaymentCheckDate = Util.getDisableFloatingInput(mAQuery, getStr(R.string.cheque_date), R.id.et_check_date, true, null, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_check_date, view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtPaymentCheckDate, false, false);
        });
        mEtInvoiceNumber = Util.getDisableFloatingInput(mAQuery, "Invoice Number", R.id.edt_invoice_number, false, null, false);
        // credit card view
        mEtLocalCreditCardNum = Util.getNumberFloatingInput(mAQuery, getStr(R.string.card_number), R.id.et_card_num, 4, true);
        mEtLocalCreditCardExpiry = Util.getDisableFloatingInput(mAQuery, getStr(R.string.expiry_date), R.id.et_card_exp_date, true, null, false);
        mSpCreditCardType = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.card_type), R.id.sp_card_type, true, null);
        // The three adapters need billing settings; when the payment type list is not valid, the
        // settings are fetched for the current patient and the same three adapters are built in
        // the same order in the callback.
        if (ESuperBillSettingModel.getInstance().isValidPaymentTypeList()) {
            setPaymentMethodAdapter();
            setLocationSpAdapter();
            setCardTypeSpAdapter();
        } else {
            PaymentUtil.getInstance().loadBillingSetting(getAct(), AppData.getPid(), true, () -> {
                setPaymentMethodAdapter();
                setLocationSpAdapter();
                setCardTypeSpAdapter();
            });
        }

        // Online payment opens only for an amount above zero, and it gets its model from
        // PaymentUtil.getPaymentModelWithUserData rather than from this form's fields.
        mAQuery.id(R.id.tv_online_payment).clicked(v -> {
            if (mEtPaymentAmount.getNumericValue() > 0) {
                PaymentUtil.getInstance().invokeOnlinePaymentFragment(getAct(), PaymentUtil.getPaymentModelWithUserData());
            } else {
                ToastUtil.getInstance().showToastMsg(getAct(), "Payment cannot be Zero");
            }
        });
        // The swipe card screen gets the same direction and payment model that this fragment
        // received.
        mAQuery.id(R.id.tv_swipe_card_payment).clicked(v -> PaymentUtil.getInstance().invokeSwipeCardFragment(getAct(), mNavigationDirection, mPaymentDataModel));
        // populateData runs 300 ms later on the UI handler, so the listeners below and
        // makeFromDisabled are already in place when the fields are filled.
        mUiHandler.postDelayed(this::populateData, 300);

        //handle save and cancel buttons
        mAQuery.id(R.id.btnSave).clicked(v -> performSaveClick());
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            popupBack();
        });
        // Runs after every field is created, because it may mark all of them disabled.
        makeFromDisabled();
    }

    /**
     * Fills the fields from the shared model. An amount that parses to zero (for example "0.00")
     * is shown as NONE rather than as a number.
     */
    private void populateData() {
        showView(mAQuery,R.id.ll_new_payment_view);
        // do not show the payment value if it zero
        if (TextUtils.getDoubleValue(getAddModel().amount) == 0) {
            mEtPaymentAmount.setText(NONE);
        } else {
            mEtPaymentAmount.setText(getAddModel().amount);
        }
        mEtComments.setText(TextUtils.getValidText(getAddModel().comments));
        // Any stored credit card selection in the shared model is cleared each time the form is
        // filled.
        getAddModel().mSelectedCreditCard = null;
        // show the invoice number only if it is valid
        goneView(mAQuery, R.id.edt_invoice_number);
        if (TextUtils.isTextValid(getAddModel().invoiceNumber)) {
            mEtInvoiceNumber.setText(getAddModel().invoiceNumber);
            showView(mAQuery, R.id.edt_invoice_number);
        }
        // add one time credit card payment detail
        // card number and card exp date
        if (TextUtils.isTextValid(getAddModel().cardNumber)) {
            mEtLocalCreditCardNum.setText(getAddModel().cardNumber);
        }
        if (DateTimeUtil.isValidDate(getAddModel().cardExpDate)) {
            mEtLocalCreditCardExpiry.setText(DateTimeUtil.getDisplayDateF(getAddModel().cardExpDate));
        }
        // set check number and check date and bank name
        mEtPaymentCheckNum.setText(TextUtils.getValidText(getAddModel().checkNumber));
        if (DateTimeUtil.isValidDate(getAddModel().checkDate)) {
            mEtPaymentCheckDate.setText(DateTimeUtil.getDisplayDate(getAddModel().checkDate));
        }
        mEtPaymentBankName.setText(TextUtils.getValidText(getAddModel().bank));
        //set the views as per payment type
        updatePaymentViewsFromType();
    }

    // payment method
    private void setPaymentMethodAdapter() {
        // The listener stores the chosen payment type in the shared model and re-applies section
        // visibility at once.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPaymentMethod, getPaymentMethodData(), o -> {
            getAddModel().selectedPaymentMethod = (ESuperBillSettingModel.UtilityObject) o.dataItem;
            updatePaymentViewsFromType();
        });
        // The default selection comes first from a method already in the shared model, otherwise
        // from the existing payment's paymentTypeId; with neither, the spinner stays unselected.
        if (getAddModel().selectedPaymentMethod != null) {
            SpinnerUtil.setSpinnerDefaultData(mSpPaymentMethod, getAddModel().selectedPaymentMethod.toString());
        } else {
            if (isValidPaymentData() && TextUtils.isTextValid(mPaymentDataModel.paymentTypeId)) {
                getAddModel().selectedPaymentMethod = getSelectedMethodByKey();
                if (getAddModel().selectedPaymentMethod != null) {
                    SpinnerUtil.setSpinnerDefaultData(mSpPaymentMethod, getAddModel().selectedPaymentMethod.toString());
                }
            }
        }
        // Runs even with no selection, which hides all three sections.
        updatePaymentViewsFromType();
        // On a read-only form the spinner is disabled after its default value is set.
        if(!isFormEditable()) {
            SpinnerUtil.disableSpinner(getAct(), mSpPaymentMethod);
        }
    }

    private void setLocationSpAdapter() {
        // When the method is credit card, choosing another location repeats the payment processor
        // setup for that location's id, with no callback.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpLocation, SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.locations), o -> {
            getAddModel().selectedLoc = (ESuperBillSettingModel.Location) o.dataItem;
            if (ifSelectedPaymentMethodCreditCard()) {
                PaymentUtil.getInstance().setupFattmerchandApi(getAct(), getAddModel().selectedLoc.id, DocToMeApplication.prefs.getPracticeId(), null);
            }
        });
        // The default location is the existing payment's locationId, or the app's current location
        // for a new payment; an id with no match leaves the spinner unselected.
        if (isValidPaymentData()) {
            getAddModel().selectedLoc = ESuperBillSettingModel.getInstance().getLocById(mPaymentDataModel.locationId);
        } else {
            getAddModel().selectedLoc = ESuperBillSettingModel.getInstance().getLocById(AppData.getLocationId());
        }
        if (getAddModel().selectedLoc != null) {
            SpinnerUtil.setSpinnerDefaultData(mSpLocation, getAddModel().selectedLoc.toString());
        }
        if(!isFormEditable()) {
            SpinnerUtil.disableSpinner(getAct(), mSpLocation);
        }
    }

    // credit card type
    private void setCardTypeSpAdapter() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpCreditCardType, getCreditCardTypes(),
                o -> getAddModel().selectedCreditCardTypes = (ESuperBillSettingModel.UtilityObject) o.dataItem);
        // A card type is preselected only for an existing payment whose card type id, copied in
        // setAddPaymentModel, is valid text.
        if (isValidPaymentData() && TextUtils.isTextValid(getAddModel().caredTypeId)) {
            getAddModel().selectedCreditCardTypes = ESuperBillSettingModel.getInstance().getCardByID(getAddModel().caredTypeId);
            if (getAddModel().selectedCreditCardTypes != null) {
                SpinnerUtil.setSpinnerDefaultData(mSpCreditCardType, getAddModel().selectedCreditCardTypes.toString());
            }
        }
        if(!isFormEditable()) {
            SpinnerUtil.disableSpinner(getAct(), mSpCreditCardType);
        }
    }

    /**
     * The numeric value of the amount field, concatenated with NONE to form the string sent in the
     * request.
     */
    private String getPaymentStringVal() {
        return (mEtPaymentAmount.getNumericValue() + NONE);
    }

    /**
     * Checks run in this order: no method, cash or other hides everything; credit card shows its
     * sections only after an asynchronous setup; check or ACH shows the check fields; any other
     * method hides everything. The null check must come first, because the cash and other helpers
     * dereference selectedPaymentMethod.
     */
    private void updatePaymentViewsFromType() {
        if (getAddModel().selectedPaymentMethod == null ||
                ifSelectedPaymentMethodCash() || ifSelectedPaymentMethodOther()) {
            goneViews(mLlCheckAchPayment, mLlCreditCardLocal, mLlPaymentBtn);
        } else if (ifSelectedPaymentMethodCreditCard()) {
            if(isValidAct()) {
                // Uses the selected location's id, or else the user's stored location id.
                String locId = getAddModel().selectedLoc != null ? getAddModel().selectedLoc.id : DocToMeApplication.prefs.getUserLocId();
                // A fixed fallback id is used when the location id is not valid
                // text.
                if(!TextUtils.isTextValid(locId)) {
                    locId = "204";
                }
                // Visibility changes only if setup succeeds; on failure the sections keep their
                // previous state. The payment buttons appear only on an editable form.
                PaymentUtil.getInstance().setupFattmerchandApi(getAct(), locId, DocToMeApplication.prefs.getPracticeId(), isSuccess -> {
                    if (isSuccess) {
                        if(isFormEditable()) {
                            showViews(mLlPaymentBtn);
                        }
                        showViews(mLlCreditCardLocal);
                        goneViews(mLlCheckAchPayment);
                    }
                });
            }
        } else if (ifSelectedPaymentMethodCheck() || ifSelectedPaymentMethodAch()) {
            showViews(mLlCheckAchPayment);
            goneViews(mLlCreditCardLocal, mLlPaymentBtn);
        } else {
            goneViews(mLlCheckAchPayment, mLlCreditCardLocal, mLlPaymentBtn);
        }
    }

    private boolean ifSelectedPaymentMethodCreditCard() {
        // Only this helper checks for null; the other four rely on callers having confirmed
        // selectedPaymentMethod is non-null, as updatePaymentViewsFromType and checkFormValidation
        // do.
        return getAddModel().selectedPaymentMethod != null && TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_CREDIT_CARD);
    }

    private boolean ifSelectedPaymentMethodAch() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_ACH);
    }

    private boolean ifSelectedPaymentMethodCheck() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_CHECK);
    }

    private boolean ifSelectedPaymentMethodCash() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_CASH);
    }

    private boolean ifSelectedPaymentMethodOther() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_OTHER);
    }

    /**
     * Entries with an invalid key or value are dropped, as are the four types named below, matched
     * case-insensitively on toString (so "discount" is also removed). Returns an empty list when
     * the settings are not valid.
     */
    private ArrayList<SpinnerItem> getPaymentMethodData() {
        ArrayList<SpinnerItem> paymentMethodData = new ArrayList<>();
        if (ESuperBillSettingModel.getInstance().isValidPaymentTypeList()) {
            ArrayList<ESuperBillSettingModel.UtilityObject> temp = new ArrayList<>();
            ESuperBillSettingModel.getInstance().response.data.paymentTypes.forEach(utilityObject -> {
                if (TextUtils.isTextValid(utilityObject.key) && TextUtils.isTextValid(utilityObject.value) &&
                        !(TextUtils.areTwoStringEqualIgnoreCase(utilityObject.toString(), "Advance Payment")
                                || TextUtils.areTwoStringEqualIgnoreCase(utilityObject.toString(), "Allocate from Advance")
                                || TextUtils.areTwoStringEqualIgnoreCase(utilityObject.toString(), "Allocate from Copay")
                                || TextUtils.areTwoStringEqualIgnoreCase(utilityObject.toString(), "Discount"))) {
                    temp.add(utilityObject);
                }
            });
            paymentMethodData = SpinnerUtil.getSpinnerData(temp);
        }
        return paymentMethodData;
    }

    /**
     * Same key and value filter as the payment methods, but nothing is excluded by name; returns
     * an empty list when the card types are not valid.
     */
    private ArrayList<SpinnerItem> getCreditCardTypes() {
        ArrayList<SpinnerItem> methodData = new ArrayList<>();
        if (ESuperBillSettingModel.getInstance().isValidCreditCardTypes()) {
            for (ESuperBillSettingModel.UtilityObject utilityObject : ESuperBillSettingModel.getInstance().response.data.creditCardTypes) {
                if (TextUtils.isTextValid(utilityObject.key) && TextUtils.isTextValid(utilityObject.value)) {
                    methodData.add(SpinnerUtil.getSpinnerItem(utilityObject));
                }
            }
        }
        return methodData;
    }


    /**
     * Every call returns the one shared instance, so values written here are seen by any other
     * code that uses the singleton.
     */
    private AddPatientPaymentModel getAddModel() {
        return AddPatientPaymentModel.getInstance();
    }

    private boolean isValidPaymentData() {
        return mPaymentDataModel != null;
    }

    /**
     * Copies the existing payment into the shared model, sometimes under other names
     * (amountPaidDebit to amount, cardExpiryDate to cardExpDate). The payment method and location
     * are not copied here; the adapter setup resolves them later from the payment's ids.
     */
    private void setAddPaymentModel() {
        if (isValidPaymentData()) {
            getAddModel().firstName = mPaymentDataModel.fName;
            getAddModel().lastName = mPaymentDataModel.lName;
            getAddModel().amount = mPaymentDataModel.amountPaidDebit;
            getAddModel().comments = mPaymentDataModel.comments;
            getAddModel().paymentDate = mPaymentDataModel.paymentDate;
            getAddModel().invoiceNumber = mPaymentDataModel.invoiceNumber;
            getAddModel().cardNumber = mPaymentDataModel.cardNumber;
            getAddModel().cardExpDate = mPaymentDataModel.cardExpiryDate;
            getAddModel().caredTypeId = mPaymentDataModel.cardTypeId;
            getAddModel().amountPaidCredit = mPaymentDataModel.amountPaidCredit;
            getAddModel().balance = mPaymentDataModel.balance;
            getAddModel().appointmentDate = mPaymentDataModel.appointmentDate;
            getAddModel().checkNumber = mPaymentDataModel.checkNumber;
            getAddModel().checkDate = mPaymentDataModel.checkDate;
            getAddModel().bank = mPaymentDataModel.bank;
        }
    }

    /**
     * An empty message from validation means the form passes.
     */
    private void performSaveClick() {
        String errorMSG = checkFormValidation();
        if (TextUtils.isTextValid(errorMSG)) {
            showToast(errorMSG);
        } else {
            savePrintPayment();
        }
    }

    /**
     * Builds a wrapper with control_type "appointment" and payment_type "advance" around the
     * payment object. The id is sent only for an existing payment. Both amount and
     * amount_paid_debit take the current amount field. The card fields are always sent as empty
     * strings, whatever was entered. Dates are converted from display text to server format.
     * Validation has already guaranteed that selectedPaymentMethod is non-null. Any exception
     * while building or sending is only logged.
     */
    private void savePrintPayment() {
        try {
            JSONObject mainObject = new JSONObject();
            mainObject.put("control_type", "appointment");
            mainObject.put("payment_type", "advance");
            JSONObject object = new JSONObject();
            if(mPaymentDataModel != null) {
                object.put("id", mPaymentDataModel.id);
            }
            object.put("pid", AppData.getPid());
            object.put("payment_type_id", getAddModel().selectedPaymentMethod.key);
            object.put("method", getAddModel().selectedPaymentMethod.value);
            object.put("payment_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtPaymentDate)));
            object.put("comments", TextUtils.getFieldText(mEtComments));
            object.put("amount", getPaymentStringVal());
            if (getAddModel().selectedLoc != null) {
                object.put("location_id", getAddModel().selectedLoc.id);
            }
            object.put("amount_paid_debit", getPaymentStringVal());
            object.put("patient_id", AppData.getPid());
            object.put("patient_name", AppData.getInstance().getCurrentUserFullName());
            object.put("is_active", true);
            object.put("invoice_number", TextUtils.getValidText(getAddModel().invoiceNumber));
            object.put("balance", TextUtils.getValidText(getAddModel().balance));
            object.put("check_number", TextUtils.getFieldText(mEtPaymentCheckNum));
            object.put("check_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtPaymentCheckDate)));
            object.put("bank", TextUtils.getFieldText(mEtPaymentBankName));
            object.put("is_paid", "");
            object.put("card_number", "");
            object.put("card_type_id", "");
            object.put("card_type", "");
            object.put("card_expiry_date", "");
            object.put("paid", "");
            object.put("omni_paid", "");
            object.put("created_by", "");
            object.put("amount_paid_credit", "");
            mainObject.put("object", object);
            Logger.log(mainObject);
            // On success the screen pops back; on failure the form stays open.
            PaymentUtil.getInstance().savePrintPayment(getAct(), mainObject, true, result -> {
                if (result) {
                    popupBack();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private ESuperBillSettingModel.UtilityObject getSelectedMethodByKey() {
        return ESuperBillSettingModel.getInstance().getPaymentTypeByKey(mPaymentDataModel.paymentTypeId);
    }

    /**
     * Returns the first failing rule's message, in this order: a method must be chosen; the amount
     * must exceed zero; check or ACH needs a check number and check date; credit card that is not
     * an online payment needs a card number, card type and expiry. Cash and other need only the
     * first two. For example, Check with amount 50 and no check date returns select_check_date.
     */
    public String checkFormValidation() {
        if (getAddModel().selectedPaymentMethod == null) {
            return getStr(R.string.invalid_payment_method);
        } else if(!(mEtPaymentAmount.getNumericValue() > 0)){
            return getStr(R.string.amount_invalid);
        } else if (ifSelectedPaymentMethodCheck() || ifSelectedPaymentMethodAch()) {
            if(!TextUtils.isValidEtString(mEtPaymentCheckNum)) {
                return getStr(R.string.enter_check_no);
            } else if(!TextUtils.isValidEtString(mEtPaymentCheckDate)) {
                return getStr(R.string.select_check_date);
            }
        } else if(ifSelectedPaymentMethodCreditCard() && !getAddModel().isOnlinePayment) {
            if(!TextUtils.isValidEtString(mEtLocalCreditCardNum)) {
                return getStr(R.string.enter_card_num);
            } else if(getAddModel().selectedCreditCardTypes == null) {
                return getStr(R.string.select_card_type);
            } else if(!TextUtils.isValidEtString(mEtLocalCreditCardExpiry)) {
                return getStr(R.string.enter_card_expiry);
            }
        }
        return NONE;
    }

    // perform the keyboard status check
    @Override
    public void showHideKeyboard(boolean isVis) {
        handleKeyboard(isVis, R.id.llBottomButtons);
    }

    /**
     * Kept in a field so makeFromDisabled can attach it and, on a read-only form, detach it again.
     */
    private final View.OnClickListener cardExpDateClickListener = v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtLocalCreditCardExpiry, true, false);

    /**
     * Always attaches the expiry date picker. On a read-only form it disables every text field,
     * removes both date picker clicks and hides Save.
     */
    private void makeFromDisabled() {
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_card_exp_date, cardExpDateClickListener);
        if(!isFormEditable()) {
            Util.markDisableEditText(mEtPaymentDate);
            Util.markDisableEditText(mEtPaymentAmount);
            Util.markDisableEditText(mEtLocalCreditCardNum);
            Util.markDisableEditText(mEtLocalCreditCardExpiry);
            Util.markDisableEditText(mEtComments);
            Util.markDisableEditText(mEtPaymentCheckNum);
            Util.markDisableEditText(mEtPaymentBankName);
            Util.markDisableEditText(mEtPaymentCheckDate);
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_check_date, null);
            goneView(mAQuery, R.id.btnSave);
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_card_exp_date, null);
        }
    }

    /**
     * The form is editable for a new payment, or for an existing one whose omniPaid is false;
     * omniPaid true makes it read-only.
     */
    private boolean isFormEditable() {
        return !isValidPaymentData() || !mPaymentDataModel.omniPaid;
    }
}
