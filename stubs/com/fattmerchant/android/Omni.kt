// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): every tokenize and pay is declined unless a test sets Omni.gateway.
package com.fattmerchant.android

import com.fattmerchant.omni.data.TransactionRequest
import com.fattmerchant.omni.data.models.BankAccount
import com.fattmerchant.omni.data.models.CreditCard
import com.fattmerchant.omni.data.models.OmniException
import com.fattmerchant.omni.data.models.PaymentMethod
import com.fattmerchant.omni.data.models.Transaction

class Omni private constructor() {

    /** What a test puts in place of the payment service; a thrown OmniException declines. */
    interface Gateway {
        @Throws(OmniException::class)
        fun tokenize(source: Any): PaymentMethod

        @Throws(OmniException::class)
        fun pay(request: TransactionRequest): Transaction
    }

    fun tokenize(card: CreditCard, completion: (PaymentMethod) -> Unit, error: (OmniException) -> Unit) =
        answer(completion, error) { it.tokenize(card) }

    fun tokenize(bankAccount: BankAccount, completion: (PaymentMethod) -> Unit, error: (OmniException) -> Unit) =
        answer(completion, error) { it.tokenize(bankAccount) }

    fun pay(request: TransactionRequest, completion: (Transaction) -> Unit, error: (OmniException) -> Unit) =
        answer(completion, error) { it.pay(request) }

    private fun <T> answer(completion: (T) -> Unit, error: (OmniException) -> Unit, call: (Gateway) -> T) {
        val service = gateway
        if (service == null) {
            error(OmniException("Transaction declined", "No payment service is available"))
            return
        }
        val result = try {
            call(service)
        } catch (e: OmniException) {
            error(e)
            return
        }
        completion(result)
    }

    companion object {
        private var instance: Omni? = null

        /** Null (the default) declines every request; only tests set it. */
        @JvmStatic
        var gateway: Gateway? = null

        fun initialize(initParams: InitParams, success: () -> Unit, failure: (OmniException) -> Unit) {
            if (initParams.apiKey.isBlank()) {
                failure(OmniException("Invalid API key", null))
                return
            }
            instance = Omni()
            success()
        }

        fun shared(): Omni? = instance
    }
}
