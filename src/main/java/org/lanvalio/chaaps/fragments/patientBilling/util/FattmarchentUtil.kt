/*
 * Wraps the Omni payment SDK in static calls that first need initializeOmni to succeed, since only
 * its success callback fills sharedInstance. The card and bank functions each rebuild the caller's
 * CreditCard or BankAccount as a new object, copying fields one by one. They then either tokenize
 * it or wrap it with an Amount in a TransactionRequest and pay. Results and failures come back
 * only through the completion and error lambdas the caller passes, which are handed straight to
 * the SDK.
 */
package org.lanvalio.chaaps.fragments.patientBilling.util

import androidx.fragment.app.FragmentActivity

import com.fattmerchant.android.InitParams
import com.fattmerchant.android.Omni
import com.fattmerchant.omni.Environment
import com.fattmerchant.omni.data.Amount
import com.fattmerchant.omni.data.TransactionRequest
import com.fattmerchant.omni.data.models.BankAccount
import com.fattmerchant.omni.data.models.CreditCard
import com.fattmerchant.omni.data.models.OmniException
import com.fattmerchant.omni.data.models.PaymentMethod
import com.fattmerchant.omni.data.models.Transaction

import org.lanvalio.chaaps.util.Logger

class FattmarchentUtil {

    companion object {

        /**
         * Null until the success callback in initializeOmni stores Omni.shared(); the other four
         * functions all go through it and skip the SDK call while it is null.
         */
        internal var sharedInstance: Omni? = null
        /**
         * This static function is used to initialize payment gateway
         */
        fun initializeOmni(activity: FragmentActivity, apiKey: String) {
            val applicationContext = activity.applicationContext
            val application = activity.application
            // LIVE WHEN RELEASING PRODUCTION SOFTWARE
            val environment = Environment.LIVE
            // Success stores the shared instance; failure only logs the message, so sharedInstance
            // keeps its earlier value and a later call can try again.
            Omni.initialize(
                initParams = InitParams(
                    applicationContext = applicationContext,
                    application = application,
                    apiKey = apiKey,
                    env = environment
                ),
                success = {
                    Logger.log("Omni init successfully")
                    sharedInstance = Omni.shared()
                },
                failure = {
                    Logger.log(it.message)
                }
            )

        }

        /**
         * This static function is used for tokenizing a card with payment gateway
         */
        fun tokenizeCard(card: CreditCard, completion: (PaymentMethod) -> Unit, error: (OmniException) -> Unit) {
            // The constructor takes only name, number, expiry and zip, and the remaining fields
            // are copied one by one below; any value on card that is not listed here is not passed
            // on.
            val pmCreditCard = CreditCard(
                personName = card.personName,
                cardNumber = card.cardNumber,
                cardExp = card.cardExp,
                addressZip = card.addressZip
            )
            pmCreditCard.address1 = card.address1
            pmCreditCard.address2 = card.address2
            pmCreditCard.addressCity = card.addressCity
            pmCreditCard.addressState = card.addressState
            pmCreditCard.phone = card.phone
            pmCreditCard.email = card.email
            pmCreditCard.note = card.note
            // With a null sharedInstance nothing is tokenized, and neither completion nor error is
            // called.
            sharedInstance?.tokenize(pmCreditCard, completion, error)
        }

        /**
         * This static function is used for making payment
         */
        fun payWithCard(amount: String, card: CreditCard, completion: (Transaction) -> Unit, error: (OmniException) -> Unit) {
            // toFloat throws NumberFormatException for text such as an empty string or "12,50"
            // before any request is built; "19.99" becomes 19.99f.
            val paymentAmount = Amount(value = amount.toFloat())
            val pmCreditCard = CreditCard(
                personName = card.personName,
                cardNumber = card.cardNumber,
                cardExp = card.cardExp,
                addressZip = card.addressZip
            )
            pmCreditCard.address1 = card.address1
            pmCreditCard.address2 = card.address2
            pmCreditCard.addressCity = card.addressCity
            pmCreditCard.addressState = card.addressState
            pmCreditCard.phone = card.phone
            pmCreditCard.email = card.email
            pmCreditCard.note = card.note

            // The copied card becomes the payment method, and the parsed amount becomes the total
            // of one transaction.
            val request = TransactionRequest(
                total = paymentAmount,
                method = pmCreditCard
            )

            sharedInstance?.pay(request, completion, error)
        }

        /**
         * This static function is used for tokenizing a bankAccount with payment gateway
         */
        fun tokenizeBank(bankAcc: BankAccount, completion: (PaymentMethod) -> Unit, error: (OmniException) -> Unit) {
            // Besides name and zip, the bank copy carries the type, account and routing numbers
            // through the constructor; the address and contact fields follow below.
            val pmBankAccount = BankAccount(
                personName = bankAcc.personName,
                bankType = bankAcc.bankType,
                bankAccount = bankAcc.bankAccount,
                bankRouting = bankAcc.bankRouting,
                addressZip = bankAcc.addressZip
            )
            pmBankAccount.address1 = bankAcc.address1
            pmBankAccount.address2 = bankAcc.address2
            pmBankAccount.addressCity = bankAcc.addressCity
            pmBankAccount.addressState = bankAcc.addressState
            pmBankAccount.phone = bankAcc.phone
            pmBankAccount.email = bankAcc.email
            pmBankAccount.note = bankAcc.note
            sharedInstance?.tokenize(pmBankAccount, completion, error)
        }

        /**
         * This static function is used for making payment in bankAcc
         */
        fun payWithBank(amountStr: String, bankAcc: BankAccount, completion: (Transaction) -> Unit, error: (OmniException) -> Unit) {
            // Parsed the same way as in payWithCard, so a non-numeric amountStr throws before
            // anything reaches the SDK.
            val paymentAmount = Amount(value = amountStr.toFloat())
            val pmBankAccount = BankAccount(
                personName = bankAcc.personName,
                bankType = bankAcc.bankType,
                bankAccount = bankAcc.bankAccount,
                bankRouting = bankAcc.bankRouting,
                addressZip = bankAcc.addressZip
            )
            pmBankAccount.address1 = bankAcc.address1
            pmBankAccount.address2 = bankAcc.address2
            pmBankAccount.addressCity = bankAcc.addressCity
            pmBankAccount.addressState = bankAcc.addressState
            pmBankAccount.phone = bankAcc.phone
            pmBankAccount.email = bankAcc.email
            pmBankAccount.note = bankAcc.note

            val request = TransactionRequest(
                total = paymentAmount,
                method = pmBankAccount
            )

            // Skipped silently, callbacks included, if initialization has not succeeded.
            sharedInstance?.pay(request, completion, error)
        }

    }

}
