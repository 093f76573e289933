/*
 * Shows one resource's comments as a paged list under a header holding the title, and lets the
 * user post a comment, reply to a comment, like it, or open its reply list. The resource id, title
 * and mute flag arrive as Intent extras and are read in initData, which also builds the adapter
 * and registers for EventBus events. initLazy then binds the views and loads the first page.
 * getCommentList fetches a page off the main thread, replaces or extends commentList, and reports
 * the outcome to the base list class. EventBus handlers keep likes and replies in sync by list
 * index, and every adapter position is one ahead of that index because of the header view.
 */
package com.gartatec.soft.gx.ghy.module.news_comment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.CommentBottomPop
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 评论列表
 */
class CommentListActivity : BaseListActivity() {
    private var topTitle = ""
    var resId = ""
    private lateinit var newsTitle: TextView
    lateinit var commentAdapter: CommentListAdapter
    lateinit var commentList: MutableList<CommentModel>
    /**
     * A value of 1 means the user is muted: it blocks both comment popups and is forwarded to
     * ReplyListActivity.
     */
    var isShut = 0
    override fun getBottomRes(): Int {
        return R.layout.layout_comment_bottom
    }

    override fun getContentRes(): Int {
        return R.layout.layout_comment_reply_list
    }

    override fun refresh() {
        // Setting page to 1 makes getCommentList clear the old items before adding the fetched
        // ones.
        page = 1
        getCommentList()
    }

    override fun loadMore() {
        // page is left unchanged here, so the fetched items are appended unless page is 1.
        getCommentList()
    }

    override fun initLazy() {
        setTitleVisible(false)
        findViewById<TextView>(R.id.comment_list_title).text = "评论"
        val commentListBack = findViewById<ImageView>(R.id.comment_list_back)

        commentListBack.singleClick{
            finish()
        }
        // commentAdapter is a lateinit set in initData, so initData must run before this line or
        // it throws.
        findViewById<RecyclerView>(R.id.base_rv).adapter = commentAdapter
        val commentTv = findViewById<TextView>(R.id.comment_tv)
        commentTv.singleClick{
            if (1==isShut){
                toastNormal("您已被禁言")
                return@singleClick
            }
            // Of the three lambdas, the first shows loading, the second handles a successful
            // submit and the third shows the error message. After success, page is reset to 1 and
            // the whole list reloads from the first page.
            XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(
                CommentBottomPop(mContext,this,0,resId,{
                    showLoading()
                },{
                    hideLoading()
                    toastNormal("提交成功")
                    page = 1
                    getCommentList()
                },{
                    hideLoading()
                    toastError(it)
                })
            ).show()
        }
        getCommentList()
    }

    override fun initData() {
        resId = intent.getStringExtra("res_id") ?: ""
        topTitle = intent.getStringExtra("title") ?: ""
        isShut = intent.getIntExtra("is_shut",0)
        showCustomLoading()
        commentList = mutableListOf()
        commentAdapter = CommentListAdapter(commentList)
        // Registering these ids routes taps on the like and reply areas to the child click
        // listener instead of the item click listener.
        commentAdapter.addChildClickViewIds(R.id.comment_item_zan_ll,R.id.comment_item_reply_ll)
        // The header takes adapter position 0, so commentList[i] is shown at position i + 1.
        commentAdapter.addHeaderView(initHeaderView())
        initListener()
        // This registration is undone in onDestroy.
        EventBus.getDefault().register(this)
    }

    /**
     * 评论列表头布局
     */
    private fun initHeaderView():View{
        val commentListTopView = layoutInflater.inflate(R.layout.layout_comment_list_top, null)
        newsTitle = commentListTopView.findViewById(R.id.comment_list_top_tv)
        newsTitle.text = topTitle
        return commentListTopView
    }

    private fun initListener(){
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.comment_item_zan_ll->{
                    // 点赞评论
                    MyUtils.doCommentZan(this, commentList[position].id,1,{ code, msg ->
                    if (200==code){
                        // On code 200 the count goes up by one and isZan is set; any other code
                        // lowers it by one and clears isZan. For example, a zanCount of "5"
                        // becomes "6" or "4".
                        commentList[position].zanCount = (commentList[position].zanCount.toInt()+1).toString()
                        commentList[position].isZan = 1
                    }else{
                        commentList[position].zanCount = (commentList[position].zanCount.toInt()-1).toString()
                        commentList[position].isZan = 0
                    }
                    // The + 1 skips the header row.
                    commentAdapter.notifyItemChanged(position+1)
                    },{toastError(it)})
                }
                R.id.comment_item_reply_ll->{
                  ReplyListActivity.start(mContext,position,commentList[position],isShut)
                }
            }
        }
        commentAdapter.setOnItemClickListener { adapter, view, position ->
            if (1==isShut){
                toastNormal("您已被禁言")
                return@setOnItemClickListener
            }
            XPopup.Builder(mContext).autoOpenSoftInput(true).asCustom(
                CommentBottomPop(mContext,this,1,commentList[position].id,{
                    showLoading()
                },{
                    hideLoading()
                    toastNormal("提交成功")
                    // The new reply is built locally from the current user's nickname (or "" when
                    // there is no user info) and the submitted text, so the item updates without a
                    // reload.
                    val replyModel = CommentModel.ReplyModel()
                    replyModel.nickName = App.instance.myUserInfo?.nickName?:""
                    replyModel.replyContent = it
                    commentList[position].replyList.add(replyModel)
                    commentAdapter.notifyItemChanged(position+1)
                },{
                    hideLoading()
                    toastError(it)
                })
            ).show()
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getCommentList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getCommentList()
    }

    /**
     * 获取评论列表
     */
    fun getCommentList(): Job = launch(CustomExceptionHandler{
            toastError(it.msg)
            error(commentList)
        }){
            // The request runs on the io context, and the code after it resumes in the coroutine's
            // own context.
            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).getCommentList(resId,0,page,MyConstants.PAGE_SIZE)
            }
            if (1==page){
                commentList.clear()
            }
            val list = result.data as ArrayList<CommentModel>
            commentList.addAll(list)
            // The adapter gets the whole accumulated list, but success receives only this page's
            // items.
            commentAdapter.setList(commentList)
            success(list)
        }

    /**
     * 接收评论点赞更新评论列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeItemZanCount(eventType: EventType){
        // eventType.type is used as the index into commentList, and the adapter position is that
        // index plus one for the header.
        if (MyConstants.CHANGE_COMMENT_ITEM_ZAN == eventType.eventType){
            val model: CommentModel = eventType.data as CommentModel
            commentList[eventType.type].zanCount = model.zanCount
            commentList[eventType.type].isZan = model.isZan
            commentAdapter.notifyItemChanged(eventType.type+1)
        }
    }

    /**
     * 接收评论新回复 更新评论列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeItemReply(eventType: EventType){
        if (MyConstants.CHANGE_COMMENT_ITEM_REPLY == eventType.eventType){
            // The reply carried by the event is appended to that comment's replies, and only its
            // row is refreshed.
            val replyModel: CommentModel.ReplyModel = eventType.data as CommentModel.ReplyModel
            commentList[eventType.type].replyList.add(replyModel)
            commentAdapter.notifyItemChanged(eventType.type+1)
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object{
        fun start(context: Context,resId:String,title:String,isShut:Int){
            // These extra keys must match the ones initData reads, and isShut defaults to 0 there
            // when missing.
            val intent = Intent(context,CommentListActivity::class.java)
            intent.putExtra("res_id",resId)
            intent.putExtra("title",title)
            intent.putExtra("is_shut",isShut)
            context.startActivity(intent)
        }
    }
}
