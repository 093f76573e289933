/*
 * Shows a two-column grid of sub-columns fetched for the org id passed in the Intent, and opens a
 * screen for whichever item is tapped. initData must run before initLazy, because initLazy reads
 * the title and adapter that initData fills in. Refresh, the empty-view tap and the error-view tap
 * all call getMatrixColumn again. getMatrixColumn runs the request on io, then refills the shared
 * dataList in place and hands it back to the adapter.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JzColumnListActivity : BaseListActivity() {
    private lateinit var titleContent: String
    private lateinit var orgId: String
    private lateinit var adapter: JzColumnListAdapter
    /**
     * The same list instance is given to the adapter and indexed by the click listener, so a
     * tapped position always maps into this list.
     */
    private lateinit var dataList: MutableList<JzColumnModel>

    override fun refresh() {
        getMatrixColumn()
    }

    override fun loadMore() {

    }

    override fun initLazy() {
        setTitle(titleContent)

        findViewById<RecyclerView>(R.id.base_rv).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter

        getMatrixColumn()
    }

    override fun initData() {
        showCustomLoading()
        dataList = ArrayList()
        // Missing extras become empty strings, so both lateinit fields are always assigned here.
        titleContent = intent.getStringExtra("title") ?: ""

        orgId = intent.getStringExtra("org_id") ?: ""

        adapter = JzColumnListAdapter(dataList)

        // The position is used directly on dataList, which works only because the adapter was
        // built on this list and is always refreshed from it.
        adapter.setOnItemClickListener { adapter, view, position ->

            skip(dataList[position])
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getMatrixColumn()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getMatrixColumn()
    }

    /**
     * Any exception thrown by the request goes to CustomExceptionHandler, which ends the refresh
     * layout as failed and skips the success steps below.
     */
    private fun getMatrixColumn() = launch(CustomExceptionHandler {
        refreshOrLoadError(findViewById<SmartRefreshLayout>(R.id.base_refresh_layout))
    }) {
        // Only the network call runs on io; the lines that follow resume in the launch's own
        // context.
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getMatrixChildList(orgId)
        }
        hideCustomLoading()
        refreshOrLoadSuccess(findViewById<SmartRefreshLayout>(R.id.base_refresh_layout))
        // A null data field leaves the current list as it is. Otherwise the list's contents are
        // replaced rather than the field being reassigned, so the adapter and the click listener
        // keep pointing at the same list.
        response.data?.let {
            dataList.clear()
            dataList.addAll(it)
            adapter.setList(dataList)
        }
    }

    companion object {
        /**
         * Builds the Intent with the two extra keys that initData reads back.
         */
        fun start(context: Context, title: String, orgId: String) {
            val intent = Intent(context, JzColumnListActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("org_id", orgId)
            context.startActivity(intent)
        }
    }

    private fun skip(cm: JzColumnModel) {
        when (cm.id) {
            "4" -> {
                // An item whose id is "4" opens JzChildInformationActivity with its name and the
                // org id instead of a web page.
                JzChildInformationActivity.start(mContext, cm.matrixName, orgId)
            }

            else -> {
                // Adds orgId with "&" when the URL already has a query and with "?" otherwise,
                // e.g. "a/b?x=1" becomes "a/b?x=1&orgId=7" and "a/b" becomes "a/b?orgId=7".
                val url = if (cm.jumpUrl.contains("?")) {
                    "${cm.jumpUrl}&orgId=${orgId}"
                } else {
                    "${cm.jumpUrl}?orgId=${orgId}"
                }
                NewsDetailActivity.start(mContext, "", cm.matrixName, url)
            }
        }

    }

}
