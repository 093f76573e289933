/*
 * Shows a fixed list of up to four document entries built from a single server response, and opens
 * a detail page for any entry that has a file URL. initData creates the list and adapter, and
 * initLazy sets the title and starts the load. Refresh, empty-retry and error-retry all repeat the
 * same request, while loadMore does nothing because everything arrives in one call.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.module.news_detail.NewsDetailActivity
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * desc   : 集体协商/劳动合同页面
 */

class TeamConsultActivity : BaseListActivity() {
    /**
     * Both are assigned in initData and share one list instance, so initData must run before
     * initLazy or any request, or the lateinit access throws.
     */
    private lateinit var adapter: TeamConsultAdapter
    private lateinit var dataList: MutableList<TeamConsultChild>

    override fun refresh() {
        getTeamConsultList()
    }

    override fun loadMore() {

    }

    override fun initLazy() {
        setTitle("集体劳动合同/协商")

        // 网络请求
        getTeamConsultList()

        // 样式设置
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        setBgColor(R.color.color_f2)
        findViewById<RecyclerView>(R.id.base_rv).setBackgroundColor(Color.WHITE)
    }

    override fun initData() {
        // loading状态
        showCustomLoading()

        // 数据变量初始化
        dataList = mutableListOf()
        adapter = TeamConsultAdapter(dataList)
        // position indexes dataList directly, which works because the adapter was built on that
        // same list; entries with an empty fileUrl do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (dataList[position].fileUrl.isNotEmpty()) {
                NewsDetailActivity.start(mContext, "", dataList[position].name, dataList[position].fileUrl)
            }
        }
    }

    override fun emptyClickCallback() {
        // 重新加载
        showCustomLoading()
        getTeamConsultList()
    }

    override fun errorClickCallback() {
        // 重新加载
        showCustomLoading()
        getTeamConsultList()
    }

    // 团队的列表
    private fun getTeamConsultList(): Job = launch(CustomExceptionHandler {
        hideCustomLoading()
        error(dataList)
    }) {
        val data = withContext(io) {
            HttpRepository
                .getApiService(Api::class.java)
                .getTeamConsultList()
        }
        hideCustomLoading()

        // 设置数据
        val model = data.data
        // Clearing first makes a refresh replace the entries instead of appending to them; a null
        // model leaves the list empty.
        dataList.clear()
        if (model != null) {
            dataList.add(TeamConsultChild("工资集体合同", model.contractFile))
            dataList.add(TeamConsultChild("工资集体协议", model.wagsFile))
            dataList.add(TeamConsultChild("女职工合同", model.femaleWorkerFile))
            dataList.add(TeamConsultChild("劳动安全卫生", model.safetyFile))
        }
        adapter.setList(dataList)

        refreshOrLoadSuccess(findViewById<SmartRefreshLayout>(R.id.base_refresh_layout))
    }

}
