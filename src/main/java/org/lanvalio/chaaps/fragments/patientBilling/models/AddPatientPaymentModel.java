/*
 * Holds the values entered while recording a patient payment in one shared instance, so every
 * screen that calls getInstance reads and writes the same public fields. getInstance creates the
 * instance lazily. onClearData drops the static reference, so the next getInstance starts from a
 * new object with every field at its default.
 */
package org.lanvalio.chaaps.fragments.patientBilling.models;

import com.tenbis.library.models.CreditCard;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;

public class AddPatientPaymentModel extends BaseModel implements ClearAllModelsListener {

    private static AddPatientPaymentModel instance;
    /**
     * Every value here, amounts and dates included, is kept as a raw String, with no parsing or
     * checking in this class.
     */
    public String firstName, lastName, phone, address1, homePhone, address2, city, zipCode, email, appointmentDate, amount, checkDate, checkNumber, bank, invoiceNumber, comments, date, caredTypeId, amountPaidCredit, balance, cardNumber, country, cardExpDate, paymentDate, transactionId;
    /**
     * isOnlinePayment starts false explicitly; onlinePaymentMethodBank takes the boolean default,
     * also false.
     */
    public boolean isOnlinePayment = false, onlinePaymentMethodBank;
    public String mSelectedState;    // States in a country on credit card
    public ESuperBillSettingModel.UtilityObject selectedPaymentMethod, selectedCreditCardTypes;
    public ESuperBillSettingModel.Location selectedLoc;
    public CreditCard mSelectedCreditCard;

    public static AddPatientPaymentModel getInstance() {
        if (instance == null) {
            instance = new AddPatientPaymentModel();
        }
        return instance;
    }

    /**
     * Only the static reference is reset; a caller still holding the old object keeps its values.
     * Always returns true.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public String getSelectedState() {
        return mSelectedState;
    }
}
