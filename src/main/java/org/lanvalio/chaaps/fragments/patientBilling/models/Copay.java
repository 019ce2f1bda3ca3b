/*
 * Serializable record of one copay or advance payment, with Gson annotations mapping the API's
 * snake_case keys onto fields. Every value, including amounts, dates and flags, is a String.
 * Several fields start as empty strings instead of null, so reading them before any value is
 * assigned gives "" rather than null. getAmount and setAmount are the only behaviour. getAmount
 * prefers amount and falls back to amountPaidDebit.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

/**
 * Copay
 * Model class for the copay api
 */
public class Copay implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay compatible as long as this value is not
     * changed.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String amount;
    /**
     * paid and comments start empty rather than null; the other unannotated fields such as id,
     * amount and type start as null.
     */
    public String paid = "";
    public String type;
    public String comments = "";
    @SerializedName("card_type")
    public String cardType;
    @SerializedName("payment_date")
    public String paymentDate;
    @SerializedName("location_id")
    public String locationId;

    @SerializedName("copay_type")
    public String copayType = "";

    @SerializedName("amount_paid_credit")
    public String amountPaidCredit = "";

    @SerializedName("amount_paid_debit")
    public String amountPaidDebit = "";

    @SerializedName("appointment_id")
    public String appointmentId = "";

    @SerializedName("billing_charge_id")
    public String billing_charge_id = "";

    @SerializedName("card_type_id")
    public String card_type_id = "";

    @SerializedName("copay_and_advance_id")
    public String copay_and_advance_id = "";

    @SerializedName("expiry_date")
    public String expiry_date = "";

    @SerializedName("ledger_account_id")
    public String ledger_account_id = "";

    @SerializedName("ledger_account_name")
    public String ledger_account_name = "";

    @SerializedName("patient_id")
    public String patient_id = "";

    @SerializedName("payment_type_id")
    public String payment_type_id = "";
    @SerializedName("is_default")
    public String is_default;
    @SerializedName("is_active")
    public String is_active;

    @SerializedName("card_expiry_date")
    public String cardExpiryDate;

    @SerializedName("copay_amount")
    public String copayAmount;

    /**
     * The JSON keys check_date and check_number map onto the cheque-named fields.
     */
    @SerializedName("check_date")
    public String chequeDate;

    @SerializedName("check_number")
    public String chequeNumber;

    public String bank;

    public String method;

    @SerializedName("transaction_id")
    public String transactionId;

    @SerializedName("omni_paid")
    public String omni_paid;

    @SerializedName("card_number")
    public String cardNumber;

    @SerializedName("charge_id")
    public String chargeId;

    @SerializedName("is_paid")
    public String is_paid;

    @SerializedName("invoice_number")
    public String invoiceNumber = "";

    /**
     * Returns amount when it is valid text; otherwise returns amountPaidDebit passed through
     * TextUtils.getValidText. For example, amount null and amountPaidDebit "25.00" gives "25.00",
     * while amount "10" gives "10" whatever the debit holds.
     */
    public String getAmount() {
        return TextUtils.isTextValid(amount) ? amount : TextUtils.getValidText(amountPaidDebit);
    }

    /**
     * Once valid text is stored here, getAmount stops consulting amountPaidDebit.
     */
    public void setAmount(String amount){
        this.amount = amount;
    }
}
