/*
 * Keeps the most recent payment-invoice response in one process-wide instance. getInstance lazily
 * creates an empty object that a request can use as its parse target, and setList swaps in the
 * parsed result. Callers check isValidData before reading the hash, because getInvoiceHash follows
 * response.data without null checks.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.models.BaseModel;

public class PaymentInvoiceModel extends BaseModel {

    /**
     * Static, so every caller shares this object until setList replaces it.
     */
    private static PaymentInvoiceModel instance = null;
    public Response response;

    public static PaymentInvoiceModel getInstance() {
        if (instance == null)
            instance = new PaymentInvoiceModel();
        return instance;
    }

    /**
     * Although it is an instance method, it overwrites the shared static, so calling it on any
     * object changes what getInstance returns; passing null makes the next getInstance build a
     * fresh empty model.
     */
    public void setList(PaymentInvoiceModel list) {
        instance = list;
    }

    /**
     * Checks the shared instance rather than this, and short-circuits at the first null, so a
     * response without a data object reports false.
     */
    public boolean isValidData() {
        return !(getInstance() == null || getInstance().response == null || getInstance().response.data == null);
    }

    /**
     * Precondition: isValidData must be true, since a missing response or data throws a
     * NullPointerException here.
     */
    public String getInvoiceHash() {
        return getInstance().response.data.invoiceHash;
    }

    public class Response {
        public String code, msg;
        public Data data;
    }

    public class Data {

        @SerializedName("ethizo_user_id")
        public String ethizoUserId;

        @SerializedName("payment_date")
        public String paymentDate;

        @SerializedName("practice_id")
        public String practiceId;

        @SerializedName("resource_id")
        public String resourceId;

        @SerializedName("billing_charge_id")
        public String billingChargeId;

        @SerializedName("charge_id")
        public String chargeId;

        public String method, bank, amount, pid;

        @SerializedName("card_type")
        public String cardType;

        @SerializedName("transaction_id")
        public String transactionId;

        @SerializedName("resource_type")
        public String resourceType;

        @SerializedName("location_id")
        public String locationId;

        @SerializedName("check_date")
        public String checkDate;

        public String comment;

        /**
         * is_manual arrives as a number, unlike the text fields, and stays null when the key is
         * omitted.
         */
        @SerializedName("is_manual")
        public Integer isManual;

        @SerializedName("appointment_id")
        public String appointmentId;

        @SerializedName("payment_type")
        public String paymentType;

        @SerializedName("card_number")
        public String cardNumber;

        @SerializedName("paid_status")
        public String paidStatus;

        @SerializedName("check_number")
        public String checkNumber;

        @SerializedName("invoice_hash")
        public String invoiceHash;

        @SerializedName("invoice_number")
        public String invoiceNumber;

        /**
         * Boolean wrapper, so an absent carry_forward is null rather than false.
         */
        @SerializedName("carry_forward")
        public Boolean carryForward;

    }
}
