/*
 * Holds one patient payment record as Gson fills it from JSON. Snake_case keys are mapped by
 * @SerializedName, and other fields bind to keys spelled exactly like the field name. Amounts,
 * dates and identifiers all arrive as strings, and flags arrive as Boolean wrappers. clone makes a
 * field-by-field copy, and Serializable lets the object go through standard Java serialization.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentDataModel implements Cloneable, Serializable {

    /**
     * These fields carry no annotation, so they bind only to JSON keys with the same spelling;
     * callers must parse numeric or date text such as balance or dos themselves.
     */
    public String id, dos, bank, address1, address2, city, state, zipCode;
    public String phone, email, pid, title, suffix;
    @SerializedName("mname")
    public String mName;
    @SerializedName("fname")
    public String fName;
    @SerializedName("lname")
    public String lName;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("amount_paid_credit")
    public String amountPaidCredit;
    public String balance, created, updated, status;
    @SerializedName("check_number")
    public String checkNumber;
    @SerializedName("card_number")
    public String cardNumber;
    @SerializedName("card_expiry_date")
    public String cardExpiryDate;
    @SerializedName("payment_method")
    public String paymentMethod;
    @SerializedName("check_date")
    public String checkDate;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("location_id")
    public String locationId;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("location_name")
    public String locationName;
    @SerializedName("patient_name")
    public String patientName;
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("card_type_id")
    public String cardTypeId;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("invoice_number")
    public String invoiceNumber;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("copay_and_advance_id")
    public String copayAndAdvanceId;
    @SerializedName("charge_id")
    public String chargeId;
    public String comments;
    @SerializedName("payment_date")
    public String paymentDate;
    @SerializedName("finance_charges")
    public String financeCharges;
    @SerializedName("paid_payments")
    public String paidPayments;
    @SerializedName("amount_paid_debit")
    public String amountPaidDebit;
    @SerializedName("appointment_date")
    public String appointmentDate;
    @SerializedName("payment_type_id")
    public String paymentTypeId;
    @SerializedName("appointment_id")
    public String appointmentId;
    @SerializedName("ledger_account_id")
    public String ledgerAccountId;
    @SerializedName("ledger_account_name")
    public String ledgerAccountName;
    @SerializedName("billing_charge_id")
    public String billingChargeId;
    @SerializedName("card_type")
    public String cardType;
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("transfer_date")
    public String transferDate;
    @SerializedName("payment_status")
    public String paymentStatus;
    @SerializedName("transfer_from")
    public String transferFrom;
    @SerializedName("transfer_to")
    public String transferTo;
    /**
     * Wrapper Booleans stay null when the key is absent from the JSON, so null means "not sent",
     * unlike false.
     */
    public Boolean paid;
    @SerializedName("is_default")
    public Boolean isDefault;
    @SerializedName("omni_paid")
    public Boolean omniPaid;
    @SerializedName("is_paid")
    public Boolean isPaid;
    @SerializedName("is_active")
    public Boolean isActive;

    /**
     * The copy is shallow, but every field is an immutable String or Boolean, so changing a field
     * on the copy leaves the original untouched.
     */
    @Override
    public PaymentDataModel clone() {
        try {
            return (PaymentDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // super.clone cannot throw here because the class implements Cloneable, so this branch
            // only satisfies the checked exception.
            throw new AssertionError();
        }
    }

    /**
     * Returns the same constant whatever the fields hold, including paymentTypeId.
     */
    public String getPaymentType() {
        return "patientadvance";
    }
}
