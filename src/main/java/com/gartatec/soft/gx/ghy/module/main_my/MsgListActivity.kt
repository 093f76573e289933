/*
 * Shows one category of messages as a paged, pull-to-refresh list built on BaseListActivity.
 * initData reads the category id and title from the Intent extras, and it must run before
 * initLazy, which uses them to set the title and pick the adapter. getMsgList then fetches a page
 * on the io context and fills the shared msgList. Only msgAdapter's rows respond to taps.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.content.Context
import android.content.Intent
import android.graphics.Color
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

class MsgListActivity : BaseListActivity() {


    companion object {
        /**
         * The "id" and "title" extras are the keys initData reads back.
         */
        fun start(context: Context, id: String, title: String) {
            Intent(context, MsgListActivity::class.java).apply {
                putExtra("id", id)
                putExtra("title", title)
            }.run { context.startActivity(this) }
        }
    }

    /**
     * Both adapters are built on this list, and getMsgList clears and refills it.
     */
    var msgList: MutableList<MsgModel> = mutableListOf()
    val msgAdapter: MsgAdapter by lazy {
        MsgAdapter(msgList)
    }

    var id = ""
    private var topTitle = ""
    /**
     * Setting page to 1 makes getMsgList clear msgList before adding the result.
     */
    override fun refresh() {
        page = 1
        getMsgList()
    }

    override fun loadMore() {
        getMsgList()
    }

    override fun initLazy() {
        setTitle(topTitle)
        findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setBackgroundColor(Color.parseColor("#f2f2f2"))
        findViewById<RecyclerView>(R.id.base_rv).run {
            // An id of "2" selects commentReplyAdapter; any other id, including an empty one, uses
            // msgAdapter.
            adapter = if (this@MsgListActivity.id == "2"){//若是收到的评论回复
                commentReplyAdapter
            }else{
                msgAdapter
            }
        }
        getMsgList()
    }

    override fun initData() {
        showCustomLoading()
        id = intent.getStringExtra("id") ?: ""
        topTitle = intent.getStringExtra("title") ?: ""
        // Tapping msg_content_cl runs doOperate on the item at the same position in msgList.
        msgAdapter.addChildClickViewIds(R.id.msg_content_cl)
        msgAdapter.setOnItemChildClickListener { _, _, position ->
        	doOperate(msgList[position])
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getMsgList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getMsgList()
    }

    /**
     * If the request or its handling throws, the handler hides the loading view and reports an
     * error with the current msgList.
     */
    private fun getMsgList() = launch(CustomExceptionHandler { hideCustomLoading();error(msgList) }) {
        val msgListData = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getMsgList(id, page)
        }
        // When data is null, the list and adapters stay as they are and success is not called.
        msgListData.data?.let {
			if (page == 1){
				msgList.clear()
			}
            msgList.addAll(it)
            if (id == "2"){//若是收到的评论回复
                commentReplyAdapter.setList(msgList)
            }else{
                msgAdapter.setList(msgList)
            }
            // success gets only the new page. For example, 10 items on page 1 and then 5 more
            // leave msgList at 15, but success receives 5.
            success(it)
        }
    }

    /**
     * Because this is lazy, the adapter is created only on first access, which happens only where
     * id is "2".
     */
    private val commentReplyAdapter: MsgCommentReplyAdapter by lazy {
        MsgCommentReplyAdapter(msgList)
    }

    private fun doOperate(msgModel: MsgModel){
        val operation = msgModel.operation
        // Other openMode values do nothing. A null operation passes null article id, title and URL
        // to NewsDetailActivity.
        when(msgModel.openMode){
            "1", "2" -> {//新页面打开H5
            	NewsDetailActivity.start(mContext, operation?.articleId, operation?.title, operation?.jumpUrl)
            }
        }
    }

}
