package org.lanvalio.chaaps.fragments.patReferrals

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import kotlin.jvm.JvmStatic

import org.lanvalio.chaaps.activities.DocToMeApplication
import org.lanvalio.chaaps.fragments.patReferrals.models.PatReferralModel
import org.lanvalio.chaaps.fragments.patReferrals.models.RefPrintModel
import org.lanvalio.chaaps.listeners.OnLoadDataListener
import org.lanvalio.chaaps.services.BaseService
import org.lanvalio.chaaps.services.CallBack
import org.lanvalio.chaaps.util.AppData
import org.lanvalio.chaaps.util.Urls

/**
 * A singleton holding one pending listener per request kind. A new load request replaces any load
 * listener not yet called, and a new summary request any summary listener, so only the latest
 * caller of each kind is notified.
 */
class PatReferralUtil private constructor() {

    private var mLoadListener: OnLoadDataListener? = null
    private var mSummaryListener: OnLoadDataListener? = null
    fun loadList(activity: FragmentActivity?, progress: Boolean, forceLoad: Boolean, listener: OnLoadDataListener?) {
        mLoadListener = listener
        // The cached list is reused only when it is valid and forceLoad is false. In that case the
        // listener runs synchronously.
        if (!PatReferralModel.getInstance().isValidData || forceLoad) {
            val url = Urls.getPatReferralUrl()
            // The argument order, user token then patient pid, must match the placeholders in the
            // referral URL template.
            val patReferralUrl = String.format(url, AppData.getUserToken(), AppData.getInstance().patPid)
            // The callback method is looked up by name
            BaseService(activity as Activity?).get(patReferralUrl, CallBack(this,
                    "listDataCallBack"), PatReferralModel.getInstance(), progress)
        } else {
            invokeListener()
        }
    }

    /**
     * Keep this name and public signature, since CallBack finds it by the string passed in
     * loadList.
     */
    fun listDataCallBack(caller: Any?, model: Any?) {
        PatReferralModel.getInstance().setList(model as PatReferralModel?)
        invokeListener()
    }

    private fun invokeListener() {
        // The listener is cleared after firing, so each request notifies its caller at most once.
        if (mLoadListener != null) {
            mLoadListener!!.onLoadSuccess()
            mLoadListener = null
        }
    }

    fun loadRefSummary(activity: FragmentActivity?, refId: String?, listener: OnLoadDataListener) {
        mSummaryListener = listener
        val url = Urls.getPatReferralPrintUrl()
        // The arguments are referral id then user token, the reverse of the list URL.
        val refSummaryUrl = String.format(url, refId, DocToMeApplication.prefs.userToken)
        BaseService(activity as Activity?).get(refSummaryUrl, CallBack(this,
                "refSummaryCallBack"), RefPrintModel.getInstance(), true)

    }

    fun refSummaryCallBack(caller: Any?, model: Any?) {
        RefPrintModel.getInstance().setList(model as RefPrintModel?)
        val listener = mSummaryListener
        mSummaryListener = null
        listener?.onLoadSuccess()
    }


    companion object {
        private val instance: PatReferralUtil = PatReferralUtil()

        @JvmStatic
        fun getInstance(): PatReferralUtil {
            return instance
        }
    }
}
