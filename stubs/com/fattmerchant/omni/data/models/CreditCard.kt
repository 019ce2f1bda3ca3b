// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): card details to tokenize (Kotlin, as FattmarchentUtil.kt calls it with named arguments).
package com.fattmerchant.omni.data.models

class CreditCard(
    var personName: String?,
    var cardNumber: String?,
    var cardExp: String?,
    var addressZip: String?,
    var address1: String? = null,
    var address2: String? = null,
    var addressCity: String? = null,
    var addressState: String? = null,
    var addressCountry: String? = null,
    var note: String? = null,
    var phone: String? = null,
    var email: String? = null
)
