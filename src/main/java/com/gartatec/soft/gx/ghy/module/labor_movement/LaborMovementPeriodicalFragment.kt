/*
 * Shows a three-column grid of periodicals grouped under pinned year headers, loaded in one
 * request. initData creates the shared list and adapter and wires clicks. initLazy attaches the
 * layout and adapter, then fetches. getData rebuilds the list in place, so the adapter, the click
 * handlers and the error callback all read the same list.
 */
package com.gartatec.soft.gx.ghy.module.labor_movement

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LaborMovementPeriodicalFragment : BaseListFragment() {

    /**
     * Built in initData, so initLazy needs initData to have run first, or this lateinit access
     * throws.
     */
    private lateinit var adapter: LaborMovementPeriodicalAdapter
    private lateinit var dataList: MutableList<LaborMovementPeriodicalModel>

    override fun refresh() {
        getData()
    }

    /**
     * Does nothing, because one response holds every year.
     */
    override fun loadMore() {

    }

    override fun initLazy() {
        // Items whose type is TYPE_HEADER stick to the top while their year's periodicals scroll.
        val pinnedHeaderItemDecoration =
            PinnedHeaderItemDecoration.Builder(LaborMovementPeriodicalModel.TYPE_HEADER)
                .enableDivider(false).disableHeaderClick(true).create()
        requireView().findViewById<RecyclerView>(R.id.base_rv).layoutManager = GridLayoutManager(mContext,3)
        requireView().findViewById<RecyclerView>(R.id.base_rv)
            .addItemDecoration(pinnedHeaderItemDecoration)
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    override fun initData() {
        showCustomLoading()

        dataList = mutableListOf()

        adapter = LaborMovementPeriodicalAdapter(dataList)
        // Only data rows open a detail page. For a name of "2021-05" the title becomes
        // "2021年05月刊".
        adapter.setOnItemClickListener { _, _, position ->
            val model = dataList[position]
            when (model.layoutType) {
                LaborMovementPeriodicalModel.TYPE_DATA -> {
                    NewsDetailActivity.start(
                        mContext,
                        "", "${model.name.replace("-", "年")}月刊", model.detailUrl
                    )
                }
            }
        }
        // Without this registration, taps on tv_more never reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.tv_more)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_more -> {
                    LaborMovementPeriodicalMoreActivity.start(
                        mContext,
                        "${dataList[position].year}年期刊",
                        "${dataList[position].year}"
                    )
                }
            }
        }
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
     * Any failure in the request or parsing goes to the handler, which calls error with the
     * current list.
     */
    private fun getData() = launch(CustomExceptionHandler { error(dataList) }) {
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                .getLaborMovementPeriodicalData()
        }
        // Loading and refresh state end even when data is null. In that case the old list is left
        // as it was.
        hideCustomLoading()
        refreshOrLoadSuccess(requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout))
        val jsonArray: JsonArray? = response.data
        if (jsonArray != null) {
            // The list is cleared before rebuilding, so a refresh replaces it rather than
            // appending to it.
            dataList.clear()

            // Each year becomes a header item followed by that year's periodicals
            jsonArray.forEach { jsonElement ->
                val jsonObject = jsonElement.asJsonObject
                dataList.add(
                    LaborMovementPeriodicalModel().apply {
                        layoutType = LaborMovementPeriodicalModel.TYPE_HEADER
                        // The header's year is set by hand from the "year" key. In data items that
                        // key fills name instead.
                        year = jsonObject.get("year").asString
                    })
                // Each entry's "list" array is turned back into text and parsed into models. These
                // parse as data rows, because layoutType defaults to TYPE_DATA.
                val listJson = jsonObject.getAsJsonArray("list").toString()
                dataList.addAll(
                    Gson().fromJson<MutableList<LaborMovementPeriodicalModel>>(
                        listJson, ParameterizedTypeImpl(
                            LaborMovementPeriodicalModel::class.java
                        )
                    )
                )
            }
            adapter.setList(dataList)
        }
    }
}
