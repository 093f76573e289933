/*
 * Shows a paged list of manuscript drafts. From it the user can open a draft for editing, start a
 * new one, or submit one under the subject id passed in the launch intent. initData builds the
 * list, the adapter and the click handlers, and registers for EventBus; initLazy attaches the
 * adapter with the empty and footer views and loads the first page. getDraftsList fetches 20 items
 * per page, decodes HTML entities in each item's content, and either replaces or extends dataList.
 * Submitting a draft removes its row and posts a refresh event, which this activity also receives,
 * so it reloads page 1.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description：稿箱列表
 */
class ManuscriptBoxListActivity : BaseListActivity() {

    /**
     * Built over dataList in initData, so the adapter and this activity share one list object.
     */
    private lateinit var adapter: ManuscriptBoxListAdapter
    private lateinit var dataList : MutableList<ManuscriptModel>

    //征稿题目id
    private var draftSolicitationType = ""
    companion object {
        fun start(context: Context, draftSolicitationType: String) {
            val intent = Intent(context, ManuscriptBoxListActivity::class.java)
            // The subject id travels under the "id" extra, which initData reads back.
            intent.putExtra("id", draftSolicitationType)
            context.startActivity(intent)
        }
    }

    override fun refresh() {
        // Setting page to 1 makes getDraftsList clear dataList before it adds the fetched items.
        page = 1
        getDraftsList()
    }

    override fun loadMore() {
        // Reuses the current page value, because this method does not change page itself.
        getDraftsList()
    }

    override fun initLazy() {
        setTitle("稿件列表")
        // Reads adapter, which initData assigns, so this must run after initData or the lateinit
        // access throws.
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        adapter.setEmptyView(getEmpty())
        adapter.addFooterView(getFooter())
        getDraftsList()
    }

    override fun initData() {
        showCustomLoading()
        //注册EventBus
        EventBus.getDefault().register(this)

        // A missing extra becomes "", and that value is later sent as subjectId.
        draftSolicitationType = intent.getStringExtra("id") ?: ""
        dataList = ArrayList()
        adapter = ManuscriptBoxListAdapter(dataList)
        adapter.addChildClickViewIds(
                R.id.tv_post_manuscript,
        )
        // Opens the editor on the tapped draft; the two add buttons call the same method with null
        // in place of the draft.
        adapter.setOnItemClickListener { _, _, i ->
            WriteManuscriptActivity.start(mContext,"-1",draftSolicitationType,dataList[i],true)

        }
        adapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.tv_post_manuscript -> {
                    // Submission only starts once the user confirms; the row position i is the one
                    // captured at tap time.
                    showHintDialog("是否投递稿件?") {
                        postManuscript(i,dataList[i].id)
                    }
                }
            }
        }
    }

    /**
     * 创建空布局
     */
    private fun getEmpty(): View {
        val view = layoutInflater.inflate(R.layout.layout_drafts_empty, null)
        val addView = view.findViewById<TextView>(R.id.tv_add)
        // ignore repeated clicks within 800 ms
        addView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - addView.lastClickTime > 800L || addView is Checkable) {
                addView.lastClickTime = currentTimeMillis
                WriteManuscriptActivity.start(mContext,"-1",draftSolicitationType,null,true)
            }
        }
        return view
    }

    /**
     * 创建尾布局
     */
    @SuppressLint("InflateParams")
    private fun getFooter(): View {
        // Uses the same click logic as getEmpty, so both add buttons open a blank editor for this
        // subject.
        val view = layoutInflater.inflate(R.layout.layout_draft_manuscript_footer, null)
        val addView = view.findViewById<TextView>(R.id.tv_add)
        // ignore repeated clicks within 800 ms
        addView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - addView.lastClickTime > 800L || addView is Checkable) {
                addView.lastClickTime = currentTimeMillis
                WriteManuscriptActivity.start(mContext,"-1",draftSolicitationType,null,true)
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
     * Every request passes "-1" and a page size of 20; on failure, the handler passes dataList to
     * error.
     */
    private fun getDraftsList() = launch(CustomExceptionHandler { error(dataList) }) {
        val response = withContext(io) {
            HttpRepository.getApiService(Api::class.java)
                    .getManuscriptList("-1", page, 20)
        }
        // Entities are decoded before the br tags are turned into newlines, and &amp; goes after
        // &lt; and &gt;. So "a&lt;br&gt;b" becomes "a<br>b" and then "a\nb", while "&amp;lt;" ends
        // as "&lt;" and is not decoded twice.
        response.data?.let { list ->
            list.forEach { item ->
                item.content = item.content.replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&amp;", "&").replace("&quot;", "\"").replace("<br/>", "\n")
                    .replace("<br>", "\n")
            }
            // Page 1 replaces the rows, for example after refresh; any other page appends its
            // items after the existing ones.
            if (page == 1)
                dataList.clear()
            dataList.addAll(list)
            adapter.setList(dataList)
            // Receives only the items fetched for this page, not the whole accumulated list.
            successHideEmpty(list)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        //取消注册EventBus
        EventBus.getDefault().unregister(this)
    }

    //手动监听刷新列表事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshManuscriptList(event: EventType) {
        when (event.eventType) {
            // Other event types are ignored.
            MyConstants.REFRESH_MANUSCRIPT_LIST -> {
                refresh()
            }
        }
    }

    fun postManuscript(pos:Int,id:String) = launch(CustomExceptionHandler {hideLoading();toastNormal(it.msg)}) {
        showLoading()
        val map = HashMap<String,String>()
        map["id"] = id
        map["subjectId"] = draftSolicitationType
        // The id, subjectId and status are sent together after MyUtils.getParam converts the map.
        map["status"] = "0"
        val baseResponse = withContext(io){
            HttpRepository.getApiService(Api::class.java)
                .postManuscript(MyUtils.getParam(map))
        }
        hideLoading()
        toastNormal(baseResponse.msg)
        // The row is removed only after the request returns. The event posted next also reaches
        // refreshManuscriptList here, which reloads page 1 from the server.
        dataList.removeAt(pos)
        adapter.setList(dataList)
        EventBus.getDefault().post(EventType(MyConstants.REFRESH_MANUSCRIPT_LIST))
    }
}
