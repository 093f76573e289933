/*
 * Shows a paged list of venue records fetched from a URL passed in the launching Intent, and lets
 * the user mark an entry as signed in. initData reads the URL and builds the list and adapter
 * before initLazy attaches the adapter and starts the first fetch. refresh, loadMore and the empty
 * and error callbacks all reuse that same fetch. Each fetch runs the network call on the io
 * context, clears the shared dataList on page 1 or appends to it otherwise, and reports the result
 * to the base class through success or error. Signing in sends status "1", then sets the local
 * item to "1" so its row redraws.
 */
package com.gartatec.soft.gx.ghy.module.sign

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 场馆签到列表
class VenueSubscribeListActivity : BaseListActivity() {

    /**
     * Stays empty when the Intent carries no "url" extra, and the fetch then requests with an
     * empty string.
     */
    private var url = ""

    private lateinit var dataList: MutableList<VenueSubscribeModel>
    private lateinit var adapter: VenueSubscribeListAdapter

    companion object {
        // 启动页面
        fun start(context: Context, url: String) {
            val intent = Intent(context, VenueSubscribeListActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun refresh() {
        // Resetting to page 1 makes the next fetch clear dataList instead of appending to it.
        page = 1
        getVenueSubscribeData()
    }

    override fun loadMore() {
        getVenueSubscribeData()
    }

    override fun initLazy() {
        setTitle("场馆")

        // adapter is only created in initData, so this relies on initData having already run.
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getVenueSubscribeData()
    }

    override fun initData() {
        showCustomLoading()

        intent.getStringExtra("url").let {
            url = it ?: ""
        }
        dataList = mutableListOf()
        adapter = VenueSubscribeListAdapter(dataList)
        adapter.addChildClickViewIds(R.id.item_sign)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.item_sign) {
                showHintDialog("是否确定签到?") {
                    updateStatus(position, dataList[position].id)
                }
            }
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getVenueSubscribeData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getVenueSubscribeData()
    }

    // 获取列表数据
    private fun getVenueSubscribeData() = launch(
        CustomExceptionHandler {
            error(dataList)
        }) {
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getCultureList(url, page)
        }
        if (response.data != null) {
            // Only the "list" field of the response data is parsed into models.
            val listStr = (response.data as JsonObject).get("list").toString()
            // This local list shadows the field, so the field is reached through the this@
            // qualifier below.
            val dataList: MutableList<VenueSubscribeModel> =
                Gson().fromJson(listStr, ParameterizedTypeImpl(VenueSubscribeModel::class.java))
            if (page == 1) {
                this@VenueSubscribeListActivity.dataList.clear()
            }
            this@VenueSubscribeListActivity.dataList.addAll(dataList)
            adapter.setList(this@VenueSubscribeListActivity.dataList)
            // success receives only the newly fetched page, not the accumulated list.
            success(dataList)
        }
    }

    // 签到
    fun updateStatus(pos: Int, id: String) = launch(
        CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }
    ) {
        showLoading()
        val map = hashMapOf<String, String>()
        map["id"] = id
        map["status"] = "1"
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).updateVenueStatus(MyUtils.getParam(map))
        }
        hideLoading()
        toastNormal(response.msg)

        // 更新状态
        dataList[pos].status = "1"
        adapter.notifyItemChanged(pos)
    }
}
