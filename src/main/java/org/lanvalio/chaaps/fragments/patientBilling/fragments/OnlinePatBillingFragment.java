/*
 * Takes a patient payment by card or bank account and submits it as a charge. onCreate copies the
 * passed PaymentDataModel into the shared AddPatientPaymentModel singleton, and that singleton
 * then backs the form. initViews binds the widgets and the listeners that write into the
 * singleton, and populateData fills the fields from it after a short delay. On save the form is
 * checked, the card or bank details are turned into a payment-method token through
 * FattmarchentUtil, and handleGeneratedPaymentToken builds the JSON body, with a meta block and an
 * optional Copay, and passes it to PaymentUtil to charge. Destroying the view calls
 * PaymentUtil.clearPaymentsModels.
 */
package org.lanvalio.chaaps.fragments.patientBilling.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.fattmerchant.omni.data.models.BankAccount;
import com.fattmerchant.omni.data.models.OmniException;
import com.fattmerchant.omni.data.models.PaymentMethod;
import com.tenbis.library.consts.CardType;
import com.tenbis.library.listeners.OnCreditCardStateChanged;
import com.tenbis.library.models.CreditCard;
import com.tenbis.library.views.CompactCreditCardInput;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.DemographicUtil;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicStatesItemModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.AddPatientPaymentModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.Copay;
import org.lanvalio.chaaps.fragments.patientBilling.models.ESuperBillSettingModel;
import org.lanvalio.chaaps.fragments.patientBilling.models.PaymentDataModel;
import org.lanvalio.chaaps.fragments.patientBilling.util.FattmarchentUtil;
import org.lanvalio.chaaps.fragments.patientBilling.util.PaymentUtil;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;

/**
 * Form state is split between the widgets and the singleton. Listeners keep phone, zip code, state
 * id and the validated card in the singleton. Name, address, email and the bank fields are read
 * straight from the EditTexts at submit time.
 */
public class OnlinePatBillingFragment extends BaseFragment {

    /**
     * These are the wire values for BankAccount. getSelectedBankType returns one of the first pair
     * and getSelectedBankHolder one of the second. Picking the bank option presets checking and
     * personal.
     */
    public static final String BANK_ACC_CHECKING_KEY = "checking";
    public static final String BANK_ACC_SAVINGS_KEY = "savings";
    public static final String BANK_HOLDER_BUSINESS_KEY = "business";
    public static final String BANK_HOLDER_PERSONAL_KEY = "personal";
    /**
     * newInstance stores the PaymentDataModel in the arguments under this key, and onCreate reads
     * it back with it.
     */
    public static final String KEY_PAYMENT_DETAIL_MODEL = "key_payment_detail_model";

    /**
     * Assigned in initViews. Its state listener is the only source of the card used on the card
     * branch.
     */
    public CompactCreditCardInput mCompactCreditCardInput;
    /**
     * Both are set from the validated card just before tokenizing. mExpirationStr keeps the MMYY
     * string of the most recent card submission and is posted later as card_exp.
     */
    private String mCreditCardNumberStr;
    private String mExpirationStr;
    private LinearLayout mLlPaymentCreditCard, mLlPaymentBank;
    private EditText mEtEmail, mEtFirstName, mEtLastName, mEtAddressLine1, mEtCity, mEtBankName, mEtBankAccountNum, mEtBankRoutingNum;
    private EditText mEtPhoneNumber, mEtZipCode;
    private CurrencyEditText mEtPaymentAmount;
    private MaterialSpinner mStateSp;
    private RadioGroup rgPaymentType, rgBankAccountType, rgBankHolderType;
    /**
     * Stays null when no model was passed in the arguments. In that case onCreate leaves the
     * singleton's existing values untouched.
     */
    private PaymentDataModel mPaymentDataModel;

    /**
     * The direction string and the serializable model go into the fragment arguments, which the
     * platform keeps across recreation. The model is read back only in onCreate.
     */
    public static OnlinePatBillingFragment newInstance(String dir, PaymentDataModel paymentDataModel) {
        OnlinePatBillingFragment frag = new OnlinePatBillingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", dir);
        bundle.putSerializable(KEY_PAYMENT_DETAIL_MODEL, paymentDataModel);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the shared singleton before any view exists, so populateData later finds the
        // prefilled values.
        if (isValidArgs()) {
            mPaymentDataModel = (PaymentDataModel) getSerialize(KEY_PAYMENT_DETAIL_MODEL);
            if (isValidPaymentData()) {
                setAddPaymentModel();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_pat_billing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs the demographics meta for the state spinner. If the meta is not loaded
        // yet, it is fetched first and initViews runs in the callback, whatever the success flag.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            if (DemographicsMetaModel.getInstance().isValidData()) {
                initViews();
            } else {
                DemographicUtil.getInstance().loadDemographicsMeta(getAct(), false, false, success -> {
                    initViews();
                });
            }
        }
    }

    private void initViews() {
        mCompactCreditCardInput = (CompactCreditCardInput) mAQuery.id(R.id.compact_credit_card_input).getView();
        // Only two callbacks change state. A complete valid card is stored in the singleton, and
        // any invalid typing clears it, so the save path treats a null card as incomplete input.
        mCompactCreditCardInput.addOnCreditCardStateChangedListener(new OnCreditCardStateChanged() {
            @Override
            public void onCreditCardNumberValid(String ccNumber) {
            }

            @Override
            public void onCreditCardCvvValid(String cvv) {
            }

            @Override
            public void onCreditCardExpirationDateValid(int month, int year) {
            }

            @Override
            public void onCreditCardTypeFound(CardType cardType) {
            }

            @Override
            public void onCreditCardValid(CreditCard selectedCreditCard) {
                getAddModel().mSelectedCreditCard = selectedCreditCard;
            }

            @Override
            public void onInvalidCardTyped() {
                getAddModel().mSelectedCreditCard = null;
            }
        });
        mLlPaymentCreditCard = getLinearLayout(mAQuery, R.id.ll_payment_card);
        mLlPaymentBank = getLinearLayout(mAQuery, R.id.ll_payment_bank);
        rgPaymentType = (RadioGroup) getView(mAQuery, R.id.rg_payment_type);
        rgBankAccountType = (RadioGroup) getView(mAQuery, R.id.rg_bank_account_type);
        rgBankHolderType = (RadioGroup) getView(mAQuery, R.id.rg_bank_holder_type);
        mAQuery.id(R.id.tv_bank_holder_type).text(TextUtils.getTextWithRedStar(getStr(R.string.bank_holder_type)));
        mAQuery.id(R.id.tv_account_type).text(TextUtils.getTextWithRedStar(getStr(R.string.account_type)));
        mEtPaymentAmount = Util.getCurrencyFloatingInput(mAQuery, getStr(R.string.amount), R.id.et_payment_amount, 0, true);
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.first_name), R.id.etFirstName, 0, true);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.last_name), R.id.etLastName, 0, true);
        mEtAddressLine1 = Util.getFloatingLabelInput(mAQuery, getStr(R.string.billing_address), R.id.etAddressLine1, 0, true);
        mEtCity = Util.getFloatingLabelInput(mAQuery, getStr(R.string.city), R.id.etCity, 0, true);
        // The same helper builds both the zip and phone inputs. Each mask listener pushes the
        // value it reports into the singleton, and validation later reads zipCode and phone from
        // there rather than from the field text.
        EditText mEtPhone = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.zip_code), R.id.et_zip_code, 0, true);
        mEtZipCode = mEtPhone;
        PhoneNumberMaskUtil.setZipCodeMaskListener(mEtPhone, NONE, zipCode -> {
            getAddModel().zipCode = zipCode;
        });
        mEtPhone = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.phone), R.id.et_phone_number, 0, true);
        mEtPhoneNumber = mEtPhone;
        PhoneNumberMaskUtil.setMaskListener(mEtPhone, NONE, phone -> {
            getAddModel().phone = phone;
        });
        mEtEmail = Util.getEmailFloatingInput(mAQuery, getStr(R.string.email), R.id.etEmail, 0, false);
        // The spinner's clear action drops the stored state id, so validation fails with the
        // invalid-state message until another state is picked.
        mStateSp = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.state), R.id.sp_state, true, () -> {
            getAddModel().mSelectedState = null;
        });
        mEtBankName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.bank_name), R.id.et_bank_name, 0, true);
        mEtBankRoutingNum = Util.getFloatingLabelInput(mAQuery, getStr(R.string.routing_number), R.id.et_bank_routing_num, 0, true);
        mEtBankAccountNum = Util.getFloatingLabelInput(mAQuery, getStr(R.string.account_number), R.id.et_bank_account_num, 0, true);
        // The adapter is attached before populateData runs, so that a stored state id can be shown
        // as the spinner default.
        setStateSpData();
        // Switching type hides the other section and records the choice in the singleton. It also
        // wipes the inputs of the section being shown; for bank it resets the radio groups to
        // checking and personal.
        rgPaymentType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.rb_payment_card) {
                goneViews(mLlPaymentBank);
                showViews(mLlPaymentCreditCard);
                getAddModel().onlinePaymentMethodBank = false;
                mCompactCreditCardInput.getCardNumberInput().setText(NONE);
                mCompactCreditCardInput.getCardCvvNumberInput().setText(NONE);
                mCompactCreditCardInput.getCardExpirationDateInput().setText(NONE);
            } else {
                showViews(mLlPaymentBank);
                goneViews(mLlPaymentCreditCard);
                getAddModel().onlinePaymentMethodBank = true;
                mEtBankName.setText(NONE);
                mEtBankAccountNum.setText(NONE);
                mEtBankRoutingNum.setText(NONE);
                rgBankAccountType.check(R.id.rb_bank_account_checking);
                rgBankHolderType.check(R.id.rb_bank_holder_personal);
            }
        });
        // Restores the stored payment type. Whenever this changes the checked button, the listener
        // above runs, so the matching section is shown with cleared inputs.
        rgPaymentType.check(getAddModel().onlinePaymentMethodBank ? R.id.rb_payment_bank : R.id.rb_payment_card);
        // populateData runs 300 ms later on the UI handler, after the type listener has had its
        // effect. It also resets the stored card to null, so the card must be entered again each
        // time the view is built.
        mUiHandler.postDelayed(this::populateData, 300);
        mAQuery.id(R.id.btnSave).clicked(v -> performSaveClick());
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
    }

    /**
     * Does nothing when the meta has no states, which leaves the spinner without items. Picking an
     * item stores the state's id, not its label.
     */
    private void setStateSpData() {
        if (DemographicsMetaModel.getInstance().isValidState()) {
            SpinnerUtil.setSpinnerAdapter(getAct(),
                    mStateSp,
                    SpinnerUtil.getSpinnerData(DemographicsMetaModel.getInstance().response.data.state),
                    item -> {
                        getAddModel().mSelectedState = ((DemographicStatesItemModel) item.dataItem).id;
                    });
        }
    }

    /**
     * Reveals the form, then copies singleton values into the fields. An amount that parses to 0
     * leaves the field blank instead of showing zero; any other value is set as stored text.
     */
    private void populateData() {
        showView(mAQuery, R.id.ll_new_payment_view);
        if (TextUtils.getDoubleValue(getAddModel().amount) == 0) {
            mEtPaymentAmount.setText(NONE);
        } else {
            mEtPaymentAmount.setText(getAddModel().amount);
        }
        mEtFirstName.setText(TextUtils.getValidText(getAddModel().firstName));
        mEtLastName.setText(TextUtils.getValidText(getAddModel().lastName));
        mEtEmail.setText(TextUtils.getValidText(getAddModel().email));
        mEtCity.setText(TextUtils.getValidText(getAddModel().city));
        // Shows phone, or homePhone when phone is empty, masked to ten digits.
        mEtPhoneNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(getPhoneNumber()));
        mEtZipCode.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(getAddModel().zipCode));
        mEtAddressLine1.setText(TextUtils.getValidText(getAddModel().address1));
        getAddModel().mSelectedCreditCard = null;
        // The spinner default is set from the state's label, and only when the stored id matches a
        // known state.
        if (TextUtils.isTextValid(getAddModel().mSelectedState)) {
            DemographicStatesItemModel mDemographicStatesItemModel = DemographicsMetaModel.getInstance().getStateById(getAddModel().mSelectedState);
            if (mDemographicStatesItemModel != null) {
                SpinnerUtil.setSpinnerDefaultData(mStateSp, mDemographicStatesItemModel.toString());
            }
        }
    }

    /**
     * A null token stops with a toast. After a successful charge the fragment pops back; after a
     * failed one the form stays. Errors while building the request are logged and shown as a toast.
     */
    private void handleGeneratedPaymentToken(final PaymentMethod paymentMethod) {
        // The tokenize success callbacks can deliver a null method. Every exit that does not hand
        // off to the charge call must dismiss the progress dialog opened before tokenizing.
        if (paymentMethod == null) {
            ServiceProgressDialog.dismissDialog();
            showToast("Invalid payment token");
            return;
        }


        // Top-level fields describe the payer and the tokenized method. total is the amount
        // field's numeric value converted to text.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("total", getPaymentStringVal());
            postParams.put("payment_method_id", paymentMethod.getId());
            postParams.put("company", "");
            // person_name joins first and last name with one space, which is the same string given
            // to the card and bank constructors.
            postParams.put("person_name", TextUtils.getFieldText(mEtFirstName) + " " + TextUtils.getFieldText(mEtLastName));
            postParams.put("firstname", TextUtils.getFieldText(mEtFirstName));
            postParams.put("lastname", TextUtils.getFieldText(mEtLastName));
            // phone is the singleton value kept by the mask listener, not the field text.
            postParams.put("phone", getAddModel().phone);
            postParams.put("address_zip", TextUtils.getFieldText(mEtZipCode));
            postParams.put("email", TextUtils.getFieldText(mEtEmail));
            postParams.put("address_country", "USA");
            postParams.put("method", paymentMethod.getMethod());
            postParams.put("card_number", "");
            // card_exp carries the MMYY string built on the last card submission.
            postParams.put("card_exp", mExpirationStr);
            postParams.put("address_1", TextUtils.getFieldText(mEtAddressLine1));
            postParams.put("address_2", NONE);
            postParams.put("address_city", TextUtils.getFieldText(mEtCity));
            postParams.put("address_state", getAddModel().mSelectedState);
            postParams.put("pre_auth", "0");

            // meta carries the user, practice, location and patient ids plus a charge record.
            // payment_type_id is fixed at 4, which matches the Copay default.
            JSONObject metaObj = new JSONObject();
            metaObj.put("ethizo_user_id", PaymentUtil.getUserId());
            metaObj.put("practice_id", DocToMeApplication.prefs.getPracticeId());
            metaObj.put("location_id", AppData.getLocationId());
            metaObj.put("pid", AppData.getPid());
            metaObj.put("payment_type", mPaymentDataModel.getPaymentType());
            metaObj.put("payment_type_id", "4");
            metaObj.put("transaction_type", "charge");
            metaObj.put("subtotal", getPaymentStringVal());
            metaObj.put("lineItems", new JSONArray());
            metaObj.put("payment_date", DateTimeUtil.getCurrentDate(false));
            metaObj.put("check_number", "");
            metaObj.put("check_date", "");
            metaObj.put("bank", TextUtils.getFieldText(mEtBankName));
            metaObj.put("card_number", "");
            metaObj.put("card_type", "");
            metaObj.put("comments", "");
            // The expiry here comes from the token's card expiry, converted by DateTimeUtil,
            // rather than from mExpirationStr.
            metaObj.put("card_expiary_date", DateTimeUtil.getFormattedDateFromExpiry(paymentMethod.getCardExp()));

            // meta is attached before payment_info is added. JSONObject keeps a reference to it,
            // so the later put still reaches the posted body.
            postParams.put("meta", metaObj);

            Copay mCopay = getCopayForParams(paymentMethod);
            if (mCopay != null) {
                metaObj.put("payment_info", GsonUtil.getJSONObj(mCopay));
            }
            Logger.log("Post params " + postParams);
            PaymentUtil.getInstance().chargePaymentCopay(getAct(), postParams, true, new LoadApiListener() {
                @Override
                public void onLoadData(boolean isSuccess) {
                    if (isSuccess) {
                        popupBack();
                    }
                }
            });
        } catch (Exception e) {
            // Catches JSON put failures and any runtime error raised while gathering values such
            // as the meta ids. It turns them into a dismissed dialog and a toast.
            Logger.logException(e);
            ServiceProgressDialog.dismissDialog();
            showToast("Unable to process payment");
        }
    }

    /**
     * Converts the amount field's numeric value to text by string concatenation. It is used for
     * total, subtotal and both Copay amounts, so they always agree.
     */
    private String getPaymentStringVal() {
        return mEtPaymentAmount.getNumericValue() + NONE;
    }

    /**
     * When another screen has set selectedPaymentMethod, it overrides the Copay's default payment
     * type id and method.
     */
    private boolean isValidSelectedPayment() {
        return getAddModel().selectedPaymentMethod != null;
    }

    /**
     * Any state other than checking, including no selection, maps to savings. Likewise
     * getSelectedBankHolder maps anything other than personal to business.
     */
    private String getSelectedBankType() {
        if (rgBankAccountType.getCheckedRadioButtonId() == R.id.rb_bank_account_checking)
            return BANK_ACC_CHECKING_KEY;
        else
            return BANK_ACC_SAVINGS_KEY;
    }

    private String getSelectedBankHolder() {
        if (rgBankHolderType.getCheckedRadioButtonId() == R.id.rb_bank_holder_personal)
            return BANK_HOLDER_PERSONAL_KEY;
        else
            return BANK_HOLDER_BUSINESS_KEY;
    }

    /**
     * All form state shared with other payment screens goes through this singleton. onDestroyView
     * follows it with PaymentUtil.clearPaymentsModels.
     */
    private AddPatientPaymentModel getAddModel() {
        return AddPatientPaymentModel.getInstance();
    }

    private boolean isValidPaymentData() {
        return mPaymentDataModel != null;
    }

    /**
     * Copies each prefilled field from the passed model into the singleton, overwriting earlier
     * values. address2 is reset rather than copied.
     */
    private void setAddPaymentModel() {
        if (isValidPaymentData()) {
            getAddModel().amount = mPaymentDataModel.amountPaidDebit;
            getAddModel().firstName = mPaymentDataModel.fName;
            getAddModel().lastName = mPaymentDataModel.lName;
            getAddModel().email = mPaymentDataModel.email;
            getAddModel().phone = mPaymentDataModel.phone;
            getAddModel().address1 = mPaymentDataModel.address1;
            getAddModel().address2 = NONE;
            getAddModel().city = mPaymentDataModel.city;
            getAddModel().mSelectedState = mPaymentDataModel.state;
            getAddModel().zipCode = mPaymentDataModel.zipCode;

            getAddModel().comments = mPaymentDataModel.comments;
            getAddModel().paymentDate = mPaymentDataModel.paymentDate;
            getAddModel().invoiceNumber = mPaymentDataModel.invoiceNumber;

            getAddModel().amountPaidCredit = mPaymentDataModel.amountPaidCredit;
            getAddModel().balance = mPaymentDataModel.balance;
            getAddModel().appointmentDate = mPaymentDataModel.appointmentDate;
            getAddModel().checkNumber = mPaymentDataModel.checkNumber;
            getAddModel().checkDate = mPaymentDataModel.checkDate;
            getAddModel().bank = mPaymentDataModel.bank;
        }
    }

    /**
     * checkFormValidation checks only the amount. handleOnlinePayment repeats that check and
     * covers the rest, stopping at the first failing field with a toast.
     */
    private void performSaveClick() {
        String strError = checkFormValidation();
        if (TextUtils.isTextValid(strError)) {
            showToast(strError);
            return;
        }

        handleOnlinePayment();
    }

    private void handleOnlinePayment() {
        // The negated greater-than check rejects NaN as well as zero and negative amounts.
        if (!(mEtPaymentAmount.getNumericValue() > 0)) {
            showToast(getStr(R.string.amount_invalid));
        } else if (!TextUtils.isValidEtString(mEtFirstName)) {
            showToast(getStr(R.string.first_name_invalid));
        } else if (!TextUtils.isValidEtString(mEtLastName)) {
            showToast(getStr(R.string.last_name_invalid));
        } else {
            String email = TextUtils.getFieldText(mEtEmail);
            // Email is optional. It is format-checked only when something was typed.
            if (TextUtils.isValidValues(email) && !Util.isValidMail(email)) {
                showToast(getStr(R.string.invalid_email));
            } else if (!TextUtils.isValidValues(getAddModel().phone)) {
                showToast(getStr(R.string.please_enter_phone_num));
            } else if (!TextUtils.isPhoneNumberLimitValid(getAddModel().phone)) {
                showToast(getStr(R.string.invalid_phone));
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtAddressLine1))) {
                showToast(getStr(R.string.billing_address_invalid));
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtCity))) {
                showToast(getStr(R.string.invalid_city));
            } else if (!TextUtils.isTextValid(getAddModel().mSelectedState)) {
                showToast(getStr(R.string.invalid_state));
            } else {
                // The zip code must trim to 5 or 9 characters. For example, "12345" passes, while
                // "1234" or an empty value stops with the invalid-zip toast.
                String strZipCode = getAddModel().zipCode;
                if (TextUtils.isValidValues(strZipCode)) {
                    if (strZipCode.trim().length() == 5 || strZipCode.trim().length() == 9) {
                    } else {
                        showToast(getStr(R.string.invalid_zip_code));
                        return;
                    }
                } else {
                    showToast(getStr(R.string.invalid_zip_code));
                    return;
                }
                // This holder name goes into both tokenize requests.
                String name = TextUtils.getFieldText(mEtFirstName) + " " + TextUtils.getFieldText(mEtLastName);
                if (rgPaymentType.getCheckedRadioButtonId() == R.id.rb_payment_card) {
                    // Null means the card widget has not reported a fully valid card since
                    // populateData cleared it.
                    if (getAddModel().mSelectedCreditCard == null) {
                        showToast(getStr(R.string.invalid_credit_card_data));
                        return;
                    }
                    mCreditCardNumberStr = getAddModel().mSelectedCreditCard.getCardNumber();
                    // Month and year are each zero-padded to at least two digits and joined. For
                    // example, month 3 and year 27 give "0327".
                    mExpirationStr = String.format("%02d%02d",
                            getAddModel().mSelectedCreditCard.getExpiryMonth(),
                            getAddModel().mSelectedCreditCard.getExpiryYear());
                    getAddModel().mSelectedCreditCard.getCvv();
                    // The constructor is called positionally. The name, address, city, state,
                    // phone and email match the values later posted with the charge.
                    com.fattmerchant.omni.data.models.CreditCard creditCard = new com.fattmerchant.omni.data.models.CreditCard(name,
                            mCreditCardNumberStr,
                            mExpirationStr,
                            TextUtils.getFieldText(mEtZipCode),
                            TextUtils.getFieldText(mEtAddressLine1),
                            NONE,
                            TextUtils.getFieldText(mEtCity),
                            getAddModel().getSelectedState(),
                            NONE,
                            NONE,
                            getAddModel().phone,
                            TextUtils.getFieldText(mEtEmail));

                    // The dialog stays up through tokenizing. It is dismissed by the error
                    // callback, by handleGeneratedPaymentToken on its own failure exits, or left
                    // to the charge call.
                    ServiceProgressDialog.showDialog(getAct());
                    // The lambdas return null to satisfy the Kotlin function types the companion
                    // method takes. Success always goes through handleGeneratedPaymentToken.
                    FattmarchentUtil.Companion.tokenizeCard(creditCard,
                            paymentMethod -> {
                                handleGeneratedPaymentToken(paymentMethod);
                                return null;
                            },
                            omniException -> {
                                ServiceProgressDialog.dismissDialog();
                                showErrorDialog(omniException);
                                return null;
                            });
                } else {
                    // Bank fields are required only on this branch, and they are checked after the
                    // shared fields have passed.
                    if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtBankName))) {
                        showToast("Please enter Bank Name");
                    } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtBankRoutingNum))) {
                        showToast("Please enter Routing Number");
                    } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtBankAccountNum))) {
                        showToast("Please enter Account Number");
                    } else {
                        // Account type and holder come from the radio groups. They fall back to
                        // savings and business when neither listed id is checked.
                        BankAccount bankObj = new BankAccount(name,
                                getSelectedBankType(),
                                getSelectedBankHolder(),
                                TextUtils.getFieldText(mEtBankAccountNum),
                                TextUtils.getFieldText(mEtBankRoutingNum),
                                TextUtils.getFieldText(mEtZipCode),
                                TextUtils.getFieldText(mEtBankName),
                                TextUtils.getFieldText(mEtAddressLine1),
                                NONE, TextUtils.getFieldText(mEtCity),
                                getAddModel().getSelectedState(),
                                NONE,
                                NONE,
                                getAddModel().phone,
                                TextUtils.getFieldText(mEtEmail));

                        ServiceProgressDialog.showDialog(getAct());
                        // This follows the same token flow as the card branch: success builds and
                        // posts the charge, and failure shows the exception's text in an error
                        // dialog.
                        FattmarchentUtil.Companion.tokenizeBank(bankObj,
                                paymentMethod -> {
                                    handleGeneratedPaymentToken(paymentMethod);
                                    return null;
                                },
                                omniException -> {
                                    ServiceProgressDialog.dismissDialog();
                                    showErrorDialog(omniException);
                                    return null;
                                });
                    }
                }
            }
        }
    }

    /**
     * Returns an error message, or NONE when the amount is valid. Only the amount is checked here.
     */
    public String checkFormValidation() {
        if (!(mEtPaymentAmount.getNumericValue() > 0)) {
            return getStr(R.string.amount_invalid);
        }
        return NONE;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Keyboard show and hide handling is tied to the bottom button bar.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    /**
     * Returns null only when method is null. Otherwise it builds an advance payment marked paid,
     * with both amounts set to the charge total and today's date.
     */
    private Copay getCopayForParams(final PaymentMethod method) {
        Copay copay = null;
        if (method != null) {  // defaults to an advance payment, overridden by the selected payment method
            copay = new Copay();
            copay.type = "advance";
            copay.payment_type_id = "4";
            copay.setAmount(getPaymentStringVal());
            copay.amountPaidDebit = getPaymentStringVal();
            copay.paymentDate = DateTimeUtil.getCurrentDate(false);
            copay.cardExpiryDate = DateTimeUtil.getFormattedDateFromExpiry(method.getCardExp());
            copay.paid = "1";
            // A chosen payment method overrides the type id. It also sets method to the method's
            // label lower-cased with spaces turned into underscores, so "Credit Card" becomes
            // "credit_card".
            if (isValidSelectedPayment()) {
                copay.payment_type_id = getAddModel().selectedPaymentMethod.key;
                copay.method = TextUtils.getValidText(getAddModel().selectedPaymentMethod.value).toLowerCase().replace(" ", "_");
            }

            String cardType = NONE;
            // Looks up the token's card type among the settings' credit card types, ignoring case,
            // and keeps the matching key. With several matches the last wins; with no match or no
            // settings, card_type_id stays NONE.
            if (TextUtils.isValidValues(method.getCardType())) {
                if (ESuperBillSettingModel.getInstance().isValidCreditCardTypes()) {
                    for (ESuperBillSettingModel.UtilityObject mCreditCardType : ESuperBillSettingModel.getInstance().response.data.creditCardTypes) {
                        if (TextUtils.areTwoStringEqualIgnoreCase(method.getCardType(), mCreditCardType.value)) {
                            cardType = mCreditCardType.key;
                        }
                    }
                }
            }
            copay.card_type_id = cardType;
            copay.cardType = method.getCardType();
            copay.cardExpiryDate = DateTimeUtil.getFormattedDateFromExpiry(method.getCardExp());
            copay.transactionId = getAddModel().transactionId;
        }
        return copay;
    }

    /**
     * Prefers phone over homePhone, and returns NONE when both are empty.
     */
    private String getPhoneNumber() {
        String phoneNumber = NONE;
        if (TextUtils.isTextValid(getAddModel().phone)) {
            phoneNumber = getAddModel().phone;
        } else if (TextUtils.isTextValid(getAddModel().homePhone)) {
            phoneNumber = getAddModel().homePhone;
        }

        return phoneNumber;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs each time the view is destroyed, including after popupBack on a successful charge.
        PaymentUtil.clearPaymentsModels();
    }

    /**
     * Uses the exception message when it is present, otherwise the detail prefixed with a newline.
     * A null exception shows nothing.
     */
    private void showErrorDialog(final OmniException omniException) {
        if (omniException != null) {
            String errMsg = NONE;
            if (TextUtils.isTextValid(omniException.getMessage())) {
                errMsg = omniException.getMessage();
            } else if (TextUtils.isTextValid(omniException.getDetail())) {
                errMsg += "\n" + omniException.getDetail();
            }

            DialogUtil.showInformationDialog(getAct(), DialogUtil.ERROR, errMsg, null);
        }
    }
}
