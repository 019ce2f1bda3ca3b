// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): a charge of a total to a card or bank account (Kotlin, for named arguments).
package com.fattmerchant.omni.data

class TransactionRequest(val total: Amount, val method: Any)
