/*
 * Shows the user's paged list of manuscript drafts, which are fetched with the "-1" argument.
 * `initData` builds `dataList` and the adapter, and `initLazy` attaches that adapter to the
 * RecyclerView, so `initData` must run first. `refresh`, `loadMore`, the empty and error callbacks
 * and EventBus refresh events all go through `getDraftsList`. That method unescapes each draft's
 * content and then replaces the list on page 1 or appends to it. The EventBus registration made in
 * `initData` is undone in `onDestroyView`.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListFragment
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 草稿列表
 */
class DraftsFragment : BaseListFragment() {

    /**
     * The adapter is built on `dataList` itself, and the item click reads `dataList[position]`, so
     * both must stay the same list.
     */
    private lateinit var adapter: ManuscriptListAdapter
    private lateinit var dataList: MutableList<ManuscriptModel>

    override fun refresh() {
        // Page 1 makes `getDraftsList` clear the old items before it adds the new ones.
        page = 1
        getDraftsList()
    }

    override fun loadMore() {
        // The page is left as it is here, so the results are appended to the current list.
        getDraftsList()
    }

    override fun initLazy() {
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f2))
        requireView().findViewById<RecyclerView>(R.id.base_rv).run {
            // Inside `run`, a bare `adapter` means the RecyclerView property, so the fragment's
            // field is qualified.
            adapter = this@DraftsFragment.adapter
            this@DraftsFragment.adapter.setEmptyView(getEmpty())
        }
        getDraftsList()
    }

    override fun initData() {
        showCustomLoading()
        // This registration is paired with the unregister call in `onDestroyView`.
        EventBus.getDefault().register(this)

        dataList = mutableListOf()
        adapter = ManuscriptListAdapter(dataList).apply {
            addChildClickViewIds(R.id.content_cl)
            setOnItemChildClickListener { _, _, position ->
                WriteManuscriptActivity.start(mContext, "", "", dataList[position], true)
            }
        }
    }

    /**
     * 空布局视图
     */
    private fun getEmpty(): View {
        val view = layoutInflater.inflate(R.layout.layout_drafts_empty, null)
        val tvAdd = view.findViewById<TextView>(R.id.tv_add)
        tvAdd.run {
            setOnClickListener {
                // 800ms 内的重复点击不响应
                val currentTimeMillis = System.currentTimeMillis()
                // Clicks less than 800ms after the last accepted one are ignored. With an accepted
                // click at 1000, a click at 1500 is dropped and does not move `lastClickTime`,
                // while a click at 1900 (900 later) opens the editor.
                if (currentTimeMillis - lastClickTime > 800 || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    WriteManuscriptActivity.start(mContext, "-1")
                }
            }
        }
        return view
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getDraftsList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getDraftsList()
    }

    /**
     * 获取草稿箱列表
     */
    private fun getDraftsList() = launch(CustomExceptionHandler {
        // On any failure of the request, the handler passes the current `dataList` to `error`.
        error(dataList)
    }) {
        // The request runs on the `io` context, and the result is used back on the coroutine's own
        // context.
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getManuscriptList("-1", page)
        }
        // When `data` is null, the list and the adapter are left unchanged.
        if (null != response.data) {
            //还原转义字符与换行
            response.data?.forEach {
                // "&amp;" is replaced after "&lt;" and "&gt;", so "&amp;gt;" becomes "&gt;", not
                // ">".
                it.content = it.content.replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&amp;", "&").replace("&quot;", "\"").replace("<br/>", "\n")
                    .replace("<br>", "\n")
            }
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(response.data!!)
            adapter.setList(dataList)
            // This gets the items from this page only, not the whole accumulated list.
            successHideEmpty(response.data!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshManuscriptList(event: EventType) {
        // Only `REFRESH_MANUSCRIPT_LIST` reloads the list from page 1, and other event types are
        // ignored.
        when (event.eventType) {
            MyConstants.REFRESH_MANUSCRIPT_LIST -> {
                refresh()
            }
        }
    }

}
