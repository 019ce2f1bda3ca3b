// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): bank account details to tokenize (Kotlin, as FattmarchentUtil.kt calls it with named arguments).
package com.fattmerchant.omni.data.models

class BankAccount(
    var personName: String?,
    var bankType: String?,
    var bankHolderType: String? = null,
    var bankAccount: String?,
    var bankRouting: String?,
    var addressZip: String?,
    var bankName: String? = null,
    var address1: String? = null,
    var address2: String? = null,
    var addressCity: String? = null,
    var addressState: String? = null,
    var addressCountry: String? = null,
    var note: String? = null,
    var phone: String? = null,
    var email: String? = null
)
