/*
 * Shows the patient's alerts from the shared PatAlertModel in a RecyclerView, narrowed by an
 * active/inactive menu choice and by a search box. On view creation and on every swipe refresh,
 * the list is fetched again through PatAlertUtil with a forced load, and its listener rebuilds the
 * list with no keyword and stops the refresh spinner. mShowActive is the state shared by the menu
 * handler and the search filter. Every redraw goes through setListAdapter, which builds a new
 * adapter each time.
 */
package org.lanvalio.chaaps.fragments.patAlerts

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import org.lanvalio.chaaps.R
import org.lanvalio.chaaps.fragments.BaseFragment
import org.lanvalio.chaaps.fragments.patAlerts.models.PatAlert
import org.lanvalio.chaaps.fragments.patAlerts.models.PatAlertModel
import org.lanvalio.chaaps.util.ColorUtil
import org.lanvalio.chaaps.util.Constants
import org.lanvalio.chaaps.util.DateTimeUtil
import org.lanvalio.chaaps.util.InputTextWatcher
import org.lanvalio.chaaps.util.ListUtil
import org.lanvalio.chaaps.util.TextUtils
import org.lanvalio.chaaps.util.Util
import org.lanvalio.chaaps.util.listUtil.ListItemUtil
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil

open class PatAlertsFragment : BaseFragment() {
    private var mEtSearchEt: EditText? = null
    private var mPhrasesRv: RecyclerView? = null
    private var mRvAdapter: RecyclerViewAdapter<PatAlert>? = null
    /**
     * Chooses which of the model's two lists is shown; it is set by the options menu and read by
     * setPhraseAdapter, so search results stay within the chosen type.
     */
    private var mShowActive: Boolean = true

    companion object {
        @JvmStatic
        fun newInstance(): PatAlertsFragment = PatAlertsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for the
        // active/inactive menu.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAQuery = AQuery(act, view)
        mPhrasesRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN)
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.patAlertSwipeView)
        // A refresh passes progress as false; the swipe spinner is stopped by the load listener in
        // loadPhraseList.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout) { loadPhraseList(false) }
        RefreshLayoutUtil.setRefreshScrollListener(mPhrasesRv, mSwipeRefreshLayout)
        val model = PatAlertModel.getInstance()
        var progress = true
        // Cached model data is drawn at once without a progress indicator; the forced reload below
        // still runs and redraws the list when it returns.
        if (model.isValidData()) {
            progress = false
            setPhraseAdapter(NONE)
        }
        loadPhraseList(progress)

        mEtSearchEt = mAQuery.id(R.id.alert_top_search_view).getView().findViewById<View>(R.id.searchTopEditText) as EditText
        var crossImgV = mAQuery.id(R.id.alert_top_search_view).getView().findViewById<View>(R.id.panel_search_crossView) as ImageView
        // Each text change re-filters from the full model list, so deleting characters widens the
        // results again; the cross icon shows only while text is present.
        mEtSearchEt!!.addTextChangedListener(object : InputTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                crossImgV.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                setPhraseAdapter(if (s.isNotEmpty()) s.toString() else NONE)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pat_alert, container, false)
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("Alerts", true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.pat_alert_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_active -> {
                loadItemByType(true)
            }
            R.id.action_inactive -> {
                loadItemByType(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the whole list for the chosen type; text already in the search box is not applied
     * until it next changes.
     */
    private fun loadItemByType(showActive: Boolean) {
        mShowActive = showActive
        val listData = PatAlertModel.getInstance().getDataList(showActive)
        setListAdapter(listData)
    }

    private fun loadPhraseList(progress: Boolean) {
        // forceLoad is true, so PatAlertUtil always requests from the server here, even when the
        // model already holds valid data.
        PatAlertUtil.getInstance().loadList(act, progress, true) {
            setPhraseAdapter(NONE)
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        }
    }

    //If search option selected, filtering list by search entity, else show whole list
    internal fun setPhraseAdapter(keyword: String) {
        // The list is read from the model on each call, so it reflects the latest completed load.
        val listData = PatAlertModel.getInstance().getDataList(mShowActive)
        val filterList: ArrayList<PatAlert>
        if (keyword.isNotEmpty()) {
            filterList = ArrayList()
            // Both the keyword and alert_name are lowercased with Locale.ROOT, which makes the
            // match case-insensitive and independent of the device locale; for example, a keyword
            // of "Fall" matches an alert named "Fall Risk" because "fall risk" contains "fall".
            val key: String = keyword.lowercase(java.util.Locale.ROOT)
            listData.forEach {
                val listKey: String? = it.alert_name?.lowercase(java.util.Locale.ROOT)
                // An alert with a null alert_name never matches through the contains test.
                if (isEqualStr(key, listKey) || (listKey?.contains(key) == true)) filterList.add(it)
            }
            setListAdapter(filterList)
        } else {
            setListAdapter(listData)
        }
    }

    private fun setListAdapter(listData: ArrayList<PatAlert>) {
        // Does nothing when the RecyclerView has not been set up in onViewCreated.
        mPhrasesRv?.let {
            if (ListUtil.isValidList(listData)) {
                // A new adapter is built on every call rather than updating the existing one, so
                // the list passed in becomes the adapter's data.
                mRvAdapter = object : RecyclerViewAdapter<PatAlert>(listData) {
                    override fun setViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                        val layout = ListItemUtil.getInflatedLayout(act, R.layout.alert_list_item, parent)
                        return ItemViewHolder(layout)
                    }

                    override fun onBindData(vHolder: RecyclerView.ViewHolder?, item: PatAlert?) {
                        item?.let {
                            // The cast holds because setViewHolder always returns an
                            // ItemViewHolder.
                            val holder = vHolder as ItemViewHolder
                            TextUtils.setItemLabelHtmlText(holder.titleTv, it.alert_name)
                            TextUtils.setItemLabelText(holder.typeTv, "Type: ", it.type_name)
                            // The priority text is lowercased before Util.getFirstLetterCapital,
                            // and its background drawable comes from the alert's
                            // priority_color_code.
                            holder.priorityTv.text = Util.getFirstLetterCapital(it.priority_value?.lowercase(java.util.Locale.ROOT))
                            holder.priorityTv.setTextColor(ColorUtil.getWColor(act))
                            holder.priorityTv.setBackground(ColorUtil.getVTypeDrawable(act, it.priority_color_code))
                            TextUtils.setItemLabelText(holder.dateTv, "Created On" + Constants.COLON_SPACE, DateTimeUtil.getDisplayTimeSSAMPM(it.created_on))
                            TextUtils.setItemLabelText(holder.proTv, "Created By" + Constants.COLON_SPACE, it.created_name)
                            TextUtils.setCommentsView(activity, holder.commentsImgV, it.comments, false)
                        }
                    }
                }
                mPhrasesRv?.adapter = mRvAdapter
                mRvAdapter?.notifyDataSetChanged()
                RecyclerViewUtil.setRecyclerSetting(act, it)
                Util.setListViewEmptyViewText(mAQuery, NONE)
            } else {
                // Clearing the adapter removes rows left from the previous list, so only the
                // empty-view text is shown.
                mPhrasesRv?.adapter = null
                Util.setListViewEmptyViewText(mAQuery, "No alerts found")
            }
        }
    }

    /**
     * Holds the row views of alert_list_item, looked up once per row so that onBindData only sets
     * their content.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTv: TextView = ListItemUtil.getTV(view, R.id.alert_textview)
        var typeTv: TextView = ListItemUtil.getTV(view, R.id.alert_type_textview)
        var priorityTv: TextView = ListItemUtil.getTV(view, R.id.alert_priority_textview)
        var dateTv: TextView = ListItemUtil.getTV(view, R.id.alert_date_textview)
        var proTv: TextView = ListItemUtil.getTV(view, R.id.alert_pro_textview)
        var commentsImgV: ImageView = ListItemUtil.getImgV(view, R.id.alert_comments_imageview)
    }
}
