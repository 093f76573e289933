/*
 * Shows one year's periodical issues in a three-column grid, fetched from the API for the year
 * passed in the launching intent. initData must run before initLazy, because initLazy attaches the
 * lateinit adapter that initData builds and then makes the first request. Pull-to-refresh and the
 * empty and error retry taps all reuse getData. The fetched items replace the contents of the one
 * shared dataList, which both the adapter and the click handler read.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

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

class LaborMovementPeriodicalMoreActivity : BaseListActivity() {
    companion object {
        /**
         * The extras are keyed "title" and "year", and initData reads them back with exactly these
         * keys.
         */
        fun start(context: Context, title: String, year: String) {
            val intent = Intent(context, LaborMovementPeriodicalMoreActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("year", year)
            context.startActivity(intent)
        }
    }

    /**
     * Sent unchanged as the request parameter, and left empty if the extra is missing.
     */
    private var year: String = ""
    private lateinit var dataList: MutableList<LaborMovementPeriodicalModel>

    private lateinit var adapter: LaborMovementPeriodicalMoreAdapter

    private var showTitle: String = ""
    /**
     * No paging here, because getData always replaces the whole list.
     */
    override fun loadMore() {
    }

    override fun initLazy() {
        setTitle(showTitle)
        findViewById<RecyclerView>(R.id.base_rv).layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    override fun initData() {
        showCustomLoading()
        showTitle = intent.getStringExtra("title").orEmpty()
        year = intent.getStringExtra("year").orEmpty()

        dataList = mutableListOf()
        adapter = LaborMovementPeriodicalMoreAdapter(dataList)
        // The position indexes dataList directly, so a name "2021-03" opens with the title
        // "2021年03月刊".
        adapter.setOnItemClickListener { _, _, position ->
            NewsDetailActivity.start(
                mContext,
                "",
                dataList[position].name.replace("-", "年") + "月刊",
                dataList[position].detailUrl
            )
        }
    }

    override fun refresh() {
        getData()
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }

    /**
     * If the request throws, the handler passes dataList to error() and the list is not updated.
     */
    private fun getData() = launch(CustomExceptionHandler {
        error(dataList)
    }) {
        val baseResponse = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .getLaborMovementPeriodicalDataByYear(year)
        }
        // The indicators are stopped before data is checked, so a null data field still ends
        // loading and keeps the old items.
        hideCustomLoading()
        refreshOrLoadSuccess(findViewById<SmartRefreshLayout>(R.id.base_refresh_layout))

        baseResponse.data?.let {
            // The list is refilled in place rather than reassigned, since the adapter and the
            // click handler hold this same list.
            dataList.clear()
            dataList.addAll(it)
            adapter.setList(dataList)
        }
    }
}
