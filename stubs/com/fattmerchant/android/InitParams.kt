// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): the SDK's start settings (Kotlin, as FattmarchentUtil.kt calls it with named arguments).
package com.fattmerchant.android

import android.app.Application
import android.content.Context
import com.fattmerchant.omni.Environment

class InitParams(
    val applicationContext: Context,
    val application: Application,
    val apiKey: String,
    val env: Environment
)
