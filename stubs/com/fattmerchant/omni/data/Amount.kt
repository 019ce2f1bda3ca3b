// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): an amount in dollars (Kotlin, as FattmarchentUtil.kt calls it with named arguments).
package com.fattmerchant.omni.data

class Amount(val value: Float)
