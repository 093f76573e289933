/*
 * Lists message types in BaseListActivity's refreshable list, and tapping a row opens
 * MsgListActivity with that type's id and name. initLazy needs initData to have run first, because
 * initData creates the typeList and typeAdapter that initLazy attaches to the RecyclerView. Every
 * fetch goes through getTypeData, which calls getMsgType on the io context, then fills the shared
 * typeList and reports to success or error.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyMsgTypeActivity : BaseListActivity() {

    private lateinit var typeList: MutableList<MsgTypeModel>
    private lateinit var typeAdapter: MsgTypeAdapter

    override fun refresh() {
        page = 1
        getTypeData()
    }

    override fun loadMore() {
        getTypeData()
    }

    override fun initLazy() {
        setTitle("我的消息")
        findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<RecyclerView>(R.id.base_rv).setBackgroundColor(Color.WHITE)
        findViewById<RecyclerView>(R.id.base_rv).adapter = typeAdapter
    }

    override fun initData() {
        showCustomLoading()
        typeList = mutableListOf()
        typeAdapter = MsgTypeAdapter(typeList)
        typeAdapter.setOnItemClickListener { _, _, position ->
            MsgListActivity.start(mContext, typeList[position].id, typeList[position].name)
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getTypeData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getTypeData()
    }

    private fun getTypeData() = launch(CustomExceptionHandler({
        hideCustomLoading()
        error(typeList)
    })) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getMsgType()
        }
        // The list is cleared only when page is 1, so earlier items are kept otherwise. success
        // receives only this batch, not the merged list.
        if (1 == page) typeList.clear()
        typeList.addAll(result.data as ArrayList<MsgTypeModel>)
        typeAdapter.setList(typeList)
        success(result.data as ArrayList<MsgTypeModel>)
    }

    /**
     * Starts a fresh fetch on every resume, including the first one, on top of any refresh or
     * retry.
     */
    override fun onResume() {
        super.onResume()
        getTypeData()
    }
}
