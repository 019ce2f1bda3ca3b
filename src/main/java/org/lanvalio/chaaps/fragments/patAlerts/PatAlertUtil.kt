/*
 * Loads the patient alert list into the shared PatAlertModel and tells one waiting
 * OnLoadDataListener when it is done. loadList either answers at once from cached model data or
 * issues a GET whose reply comes back through patAlertsCallBack. Only one listener is held, so a
 * second loadList before the reply replaces the first listener.
 */
package org.lanvalio.chaaps.fragments.patAlerts

import androidx.fragment.app.FragmentActivity

import org.lanvalio.chaaps.fragments.patAlerts.models.PatAlertModel
import org.lanvalio.chaaps.listeners.OnLoadDataListener
import org.lanvalio.chaaps.services.BaseService
import org.lanvalio.chaaps.services.CallBack
import org.lanvalio.chaaps.util.AppData
import org.lanvalio.chaaps.util.Urls

class PatAlertUtil private constructor() {
    private var mLoadListener: OnLoadDataListener? = null
    companion object {
        @JvmField
        var PAT_ALERT_ACTION = "ALERT_ACTION"
        private val instance = PatAlertUtil()
        @JvmStatic
        fun getInstance() = instance
    }

    fun loadList(activity: FragmentActivity?, progress: Boolean, forceLoad: Boolean, listener: OnLoadDataListener?) {
        // Stored until invokeListener clears it, so it fires at most once per load.
        mLoadListener = listener
        if (PatAlertModel.getInstance().isValidData() && !forceLoad) {
            invokeListener()
        } else {
            val url = String.format(Urls.getPatAlertUrl(), AppData.getUserToken(), AppData.getInstance().patPid)
            BaseService(activity).get(url, CallBack(this, "patAlertsCallBack"), PatAlertModel.getInstance(), progress)
        }
    }

    fun patAlertsCallBack(caller: Any?, model: Any?) {
        PatAlertModel.getInstance().setList(model as PatAlertModel?)
        // The listener is notified whether or not the stored data is valid.
        if (PatAlertModel.getInstance().isValidData()) {
            invokeListener()
        } else {
            invokeListener()
        }
    }

    private fun invokeListener() {
        mLoadListener?.let {
            it.onLoadSuccess()
            mLoadListener = null
        }
    }
}
