/*
 * Shows the current patient's referrals in a swipe-to-refresh RecyclerView, fed by the shared
 * PatReferralModel singleton that PatReferralUtil fills from the server. On view creation, cached
 * valid data is drawn at once and a fetch always follows; each finished fetch rebuilds the adapter
 * and stops the refresh indicator. Tapping a row asks PatReferralUtil for that referral's summary,
 * then opens it in PdfViewerFragment or shows the server message as a toast. An empty result
 * removes the adapter and shows the empty-list text instead.
 */
package org.lanvalio.chaaps.fragments.patReferrals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import org.lanvalio.chaaps.R
import org.lanvalio.chaaps.fragments.BaseFragment
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment
import org.lanvalio.chaaps.activities.BaseActivity
import org.lanvalio.chaaps.fragments.patReferrals.models.PatReferral
import org.lanvalio.chaaps.fragments.patReferrals.models.PatReferralModel
import org.lanvalio.chaaps.fragments.patReferrals.models.RefPrintModel
import org.lanvalio.chaaps.util.DateTimeUtil
import org.lanvalio.chaaps.util.ListUtil
import org.lanvalio.chaaps.util.TextUtils
import org.lanvalio.chaaps.util.Util
import org.lanvalio.chaaps.util.listUtil.ListItemUtil
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil

/*
  Implementation of referrals section, using model "PatReferralModel",
  "PatReferralUtil" singleton class, REST-API to show referrals related
  to current patient.
 */
open class PatReferralFragment : BaseFragment() {

    private var mEtSearchEt: EditText? = null
    private var mPhrasesRv: RecyclerView? = null
    private var mRvAdapter: RecyclerViewAdapter<PatReferral>? = null
    /**
     * Shown in the empty view when there are no rows; it is swapped for NONE once rows exist.
     */
    private val EMPTY_MSG = "No Referral Found"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAQuery = AQuery(act, view)
        // The list is created with its floating button hidden.
        mPhrasesRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN)

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.referralSwipeView)
        // A swipe reload passes progress false, because the swipe spinner already shows that
        // loading is under way.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, {
            loadPhraseList(false)
        })

        Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG)

        RefreshLayoutUtil.setRefreshScrollListener(mPhrasesRv, mSwipeRefreshLayout)

        // This flag becomes the progress argument. With no valid cache, the dialog shows; with a
        // valid cache, the old list is drawn first and refreshed quietly.
        var isLoadRequired = true
        if (PatReferralModel.getInstance().isValidData) {
            isLoadRequired = false
            setPhraseAdapter()
        }
        loadPhraseList(isLoadRequired)


    }

    /**
     * forceLoad is true, so every call fetches. PatReferralUtil keeps one pending load listener,
     * so a second load started before the first response replaces this callback.
     */
    private fun loadPhraseList(progress: Boolean) {
        PatReferralUtil.getInstance().loadList(act, progress, true) {
            setPhraseAdapter()
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        }

    }

    private fun setPhraseAdapter() {
        // The !! requires the model's list to be non-null by the time this runs.
        val dataList = PatReferralModel.getInstance().dataList
        setListAdapter(dataList!!)
    }

    private fun setListAdapter(listData: ArrayList<PatReferral>) {
        // It returns early if the RecyclerView was never found, so a callback arriving before view
        // setup does nothing.
        if (mPhrasesRv == null)
            return

        // A fresh adapter is built on every call, not updated in place. A list that fails
        // ListUtil.isValidList goes to the else branch.
        if (ListUtil.isValidList(listData)) {
            mRvAdapter = object : RecyclerViewAdapter<PatReferral>(listData as List<PatReferral?>) {
                override fun setViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                    val view = ListItemUtil.getInflatedLayout(act, R.layout.referrals_list_item, parent)
                    return ItemViewHolder(view)
                }

                // Null items are skipped and leave the recycled row with whatever text it last
                // held.
                override fun onBindData(viewHolder: RecyclerView.ViewHolder?, referralsObject: PatReferral?) {
                    if (referralsObject != null) {
                        val itemViewHolder = viewHolder as ItemViewHolder
                        itemViewHolder.tvReferralsReason.text = referralsObject.reason
                        itemViewHolder.tvReferralsDate.text = DateTimeUtil.getDisplayTimeSSAMPM(referralsObject.refToDate)
                        // Each labelled line joins a fixed prefix and the value through
                        // getDifferentFontText, for example "Referral No: " followed by
                        // referralNo.
                        itemViewHolder.tvReferralsNumber.text = TextUtils.getDifferentFontText("Referral No: ", referralsObject.referralNo)
                        itemViewHolder.tvReferralsPANNumber.text = TextUtils.getDifferentFontText("PAN/Auth No: ", referralsObject.providerAuthNo)
                        itemViewHolder.tvReferralsReferringProvider.text = TextUtils.getDifferentFontText("Referring Provider: ", referralsObject.referringByName)
                        itemViewHolder.tvReferralsReferredTo.text = TextUtils.getDifferentFontText("Referred To: ", referralsObject.referringToName)
                        itemViewHolder.tvReferralsEffectiveDate.text = TextUtils.getDifferentFontText("Last Updated By: ", referralsObject.updatedByName)
                        itemViewHolder.tv_Referrals_status.text = TextUtils.getDifferentFontText("Status: ", referralsObject.refStatusTitle)
                        itemViewHolder.itemView.setOnClickListener {
                            // The summary is requested by referral id. PatReferralUtil holds a
                            // single summary listener, so after two quick taps only the later
                            // row's callback runs.
                            PatReferralUtil.getInstance().loadRefSummary(act, referralsObject.id) {
                                if (RefPrintModel.getInstance().isValidData) {
                                    // When the print model is valid, its response data is handed
                                    // to the PDF viewer under the title "Referral Summary",
                                    // replacing the current fragment.
                                    BaseActivity.replaceFragment(act, PdfViewerFragment.newInstance(RefPrintModel.getInstance().response.data, "Referral Summary" , false))
                                } else {
                                    // Otherwise the server's message is shown, prefixed with NONE.
                                    showToast(NONE + RefPrintModel.getInstance().response.message)
                                }

                            }
                        }
                    }
                }
            }

            mPhrasesRv!!.adapter = mRvAdapter
            mRvAdapter!!.notifyDataSetChanged()
            RecyclerViewUtil.setRecyclerSetting(act, mPhrasesRv)

            // Clearing the empty-view text stops EMPTY_MSG from showing behind real rows.
            Util.setListViewEmptyViewText(mAQuery, NONE)
        } else {
            // Detaching the adapter removes rows left over from an earlier, non-empty load.
            mPhrasesRv!!.adapter = null
            Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG)
        }


    }


    /**
     * Finds the eight TextViews once per inflated row, so onBindData only sets text and never
     * searches the row's layout again.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvReferralsReason: TextView
        var tvReferralsDate: TextView
        var tv_Referrals_status: TextView
        var tvReferralsNumber: TextView
        var tvReferralsPANNumber: TextView
        var tvReferralsReferringProvider: TextView
        var tvReferralsReferredTo: TextView
        var tvReferralsEffectiveDate: TextView

        init {
            tvReferralsReason = ListItemUtil.getTV(view, R.id.tvReferralsReason)
            tvReferralsDate = ListItemUtil.getTV(view, R.id.tvReferralsDate)
            tv_Referrals_status = ListItemUtil.getTV(view, R.id.tv_Referrals_status)
            tvReferralsNumber = ListItemUtil.getTV(view, R.id.tvReferralsNumber)
            tvReferralsPANNumber = ListItemUtil.getTV(view, R.id.tvReferralsPANNumber)
            tvReferralsReferringProvider = ListItemUtil.getTV(view, R.id.tvReferralsReferringProvider)
            tvReferralsReferredTo = ListItemUtil.getTV(view, R.id.tvReferralsReferredTo)
            tvReferralsEffectiveDate = ListItemUtil.getTV(view, R.id.tvReferralsEffectiveDate)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching to the container; onViewCreated then finds the
        // list and the swipe view inside it.
        return inflater.inflate(R.layout.fragment_referral, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The title is set on every start, so it is restored when this fragment becomes visible
        // again.
        setActionBarTitle("Referrals", true)
    }

    companion object {
        /**
         * Takes no arguments; all data comes from the shared singletons, not from fragment
         * arguments.
         */
        @JvmStatic
        fun newInstance() = PatReferralFragment()
    }
}
