/*
 * Shows one top-level comment as a header above a paged list of its replies, and lets the user
 * like the header comment or any reply and post a new reply. initData reads the comment, its list
 * position and a mute flag from the launching Intent, then builds the adapter and header. initLazy
 * must run after it, because it attaches replyAdapter, reads topModel and starts the first fetch.
 * getReplyList loads page `page` into the shared replyList. Likes on the header and new replies
 * are broadcast on EventBus, tagged with `pos`, so the screen that opened this one can update its
 * matching row.
 */
package com.gartatec.soft.gx.ghy.module.news_comment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.CommentBottomPop
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class ReplyListActivity : BaseListActivity() {

    private lateinit var topSdv: SimpleDraweeView
    private lateinit var topName: TextView
    private lateinit var topContent: TextView
    private lateinit var topDate: TextView
    private lateinit var topZanIv: ImageView
    private lateinit var topZanCount: TextView
    private lateinit var topZanLl: LinearLayout

    /**
     * The header comment. Like actions change it in place, and it is sent as event data, so
     * listeners receive this same object.
     */
    private lateinit var topModel: CommentModel
    /**
     * Index of the header comment in the launching list. It is echoed back as EventType.type in
     * every event posted here.
     */
    private var pos = 0
    /**
     * A value of 1 blocks the reply input and shows a toast instead. Any other value opens the
     * comment popup.
     */
    private var isShut = 0

    /**
     * The one list instance shared by the adapter and getReplyList. It is cleared and refilled in
     * place rather than replaced.
     */
    private lateinit var replyList: MutableList<CommentModel>
    private lateinit var replyAdapter: ReplyListAdapter

    override fun getContentRes(): Int {
        return R.layout.layout_comment_reply_list
    }

    override fun getBottomRes(): Int {
        return R.layout.layout_comment_bottom
    }

    override fun initLazy() {
        setTitleVisible(false)

        findViewById<TextView>(R.id.comment_list_title).text = "全部回复"
        val backView = findViewById<ImageView>(R.id.comment_list_back)
        backView.setOnClickListener {
            // ignore clicks within 800 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the 800 ms debounce, so every click on it goes through.
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }

        // replyAdapter must already exist here, which is why initData has to run before this
        // method.
        findViewById<RecyclerView>(R.id.base_rv).adapter = replyAdapter
        findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setBackgroundColor(Color.parseColor("#F9FAFB"))

        val commentView = findViewById<TextView>(R.id.comment_tv)
        commentView.setOnClickListener {
            // ignore clicks within 800 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - commentView.lastClickTime > 800L || commentView is Checkable) {
                commentView.lastClickTime = currentTimeMillis
                if (1 == isShut) {
                    toastNormal("您已被禁言")
                } else {
                    // After a successful reply, the list is reloaded from page 1. A ReplyModel
                    // holding the current user's nickname (empty if there is no user info) and the
                    // submitted text is posted with `pos`.
                    XPopup.Builder(mContext)
                            .autoOpenSoftInput(true)
                            .asCustom(CommentBottomPop(mContext,
                                    this,
                                    1,
                                    topModel.id,
                                    start = {
                                        showLoading()
                                    },
                                    success = {
                                        hideLoading()
                                        toastNormal("提交成功")
                                        refresh()
                                        //自定义Event 回调
                                        var eventReplyContent = CommentModel.ReplyModel()
                                        eventReplyContent.nickName = App.instance.myUserInfo?.nickName ?: ""
                                        eventReplyContent.replyContent = it
                                        val eventType = EventType(MyConstants.CHANGE_COMMENT_ITEM_REPLY)
                                        eventType.data = eventReplyContent
                                        eventType.type = pos
                                        EventBus.getDefault().post(eventType)
                                    },
                                    error = {
                                        hideLoading()
                                        toastError(it)
                                    }))
                            .show()
                }
            }
        }

        getReplyList()
    }

    override fun refresh() {
        // Resetting to page 1 makes getReplyList clear replyList before adding the results.
        page = 1
        getReplyList()
    }

    override fun loadMore() {
        // The page number is not changed here, so getReplyList requests whatever `page` currently
        // holds.
        getReplyList()
    }

    /**
     * Copies topModel into the header views. It is called again after each header like so the
     * count and icon match the model.
     */
    fun loadTopData() {
        Phoenix.with(topSdv).load(topModel.avatar)
        topName.text = topModel.nickName
        topContent.text = topModel.content
        topDate.text = topModel.date
        topZanCount.text = topModel.zanCount
        // An isZan value of 1 shows the liked icon. Any other value shows the unliked one.
        if (1 == topModel.isZan) {
            topZanIv.setImageResource(R.mipmap.news_comment_zaned)
        } else {
            topZanIv.setImageResource(R.mipmap.news_comment_zan)
        }
    }

    override fun initData() {
        showCustomLoading()
        // The cast throws if the "top_model" extra is missing, so this screen must be opened
        // through start().
        topModel = intent.getSerializableExtra("top_model") as CommentModel
        pos = intent.getIntExtra("pos", 0)
        isShut = intent.getIntExtra("is_shut", 0)

        replyList = ArrayList()

        replyAdapter = ReplyListAdapter(replyList)
        // Only taps on the like area of a reply row reach the child-click listener below.
        replyAdapter.addChildClickViewIds(R.id.comment_item_zan_ll)
        replyAdapter.addHeaderView(initHeaderView())
        replyAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.comment_item_zan_ll -> {
                    //子评论点赞
                    MyUtils.doCommentZan(this, replyList[position].id, 2,
                            success = { code: Int, msg: String ->
                                if (200 == code) {
                                    // zanCount is kept as a string, so it is parsed, changed and
                                    // stored back, e.g. "5" becomes "6". A non-numeric count would
                                    // throw here. Any code other than 200 takes the branch that
                                    // decrements and clears isZan.
                                    replyList[position].zanCount = (replyList[position].zanCount.toInt() + 1).toString()
                                    replyList[position].isZan = 1
                                } else {
                                    replyList[position].zanCount = (replyList[position].zanCount.toInt() - 1).toString()
                                    replyList[position].isZan = 0
                                }
                                //刷新列表
                                replyAdapter.notifyItemChanged(position + 1)
                            },
                            error = { failed: String ->
                                toastError(failed)
                            })
                }
            }
        }
    }

    private fun initHeaderView(): View {
        // Inflated without a parent, so layout params from the root of the layout file are not
        // applied when the header is added.
        val view: View = layoutInflater.inflate(R.layout.layout_reply_top, null)

        topSdv = view.findViewById(R.id.comment_item_sdv)
        topName = view.findViewById(R.id.comment_item_name)
        topContent = view.findViewById(R.id.comment_item_content)
        topDate = view.findViewById(R.id.comment_item_date)
        topZanIv = view.findViewById(R.id.comment_item_zan_iv)
        topZanCount = view.findViewById(R.id.comment_item_zan_count)
        topZanLl = view.findViewById(R.id.comment_item_zan_ll)
        // Liking the header updates topModel, posts CHANGE_COMMENT_ITEM_ZAN with topModel and
        // `pos`, and then redraws the header. The code follows the same 200 / non-200 rule as
        // reply likes.
        topZanLl.setOnClickListener {
            // ignore clicks within 800 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - topZanLl.lastClickTime > 800L || topZanLl is Checkable) {
                topZanLl.lastClickTime = currentTimeMillis
                //父评论点赞
                MyUtils.doCommentZan(this, topModel.id, 1,
                        success = { code: Int, msg: String ->
                            if (200 == code) {
                                topModel.zanCount = (topModel.zanCount.toInt() + 1).toString()
                                topModel.isZan = 1
                            } else {
                                topModel.zanCount = (topModel.zanCount.toInt() - 1).toString()
                                topModel.isZan = 0
                            }
                            //自定义Event 回调
                            val eventType = EventType(MyConstants.CHANGE_COMMENT_ITEM_ZAN)
                            eventType.data = topModel
                            eventType.type = pos
                            EventBus.getDefault().post(eventType)
                            loadTopData()
                        },
                        error = { failed: String ->
                            toastError(failed)
                        })
            }
        }

        // Fills the header right away, which relies on topModel already being read from the Intent
        // in initData.
        loadTopData()

        return view
    }

    /**
     * The empty and error retry callbacks both show the loading view and fetch the current page
     * again.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getReplyList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getReplyList()
    }

    /**
     * Any failure is handled by CustomExceptionHandler: its message is toasted, and error() is
     * passed the current replyList so the base list can show its error state.
     */
    private fun getReplyList() =
            launch(CustomExceptionHandler {
                toastError(it.msg)
                error(replyList)
            }) {
                // The network call runs on the io context, and the result is handled back in the
                // launching scope.
                val response = withContext(io) {
                    HttpRepository.getApiService(Api::class.java)
                            .getCommentList(topModel.id, 1, page, MyConstants.PAGE_SIZE)
                }
                // If data is null, nothing is added and neither success nor error is called.
                response.data?.let { list ->
                    //刷新  清空原集合中数据
                    if (1 == page) {
                        replyList.clear()
                    }
                    replyList.addAll(list)
                    replyAdapter.setList(replyList)
                    // Only the newly fetched page is passed to success, not the whole accumulated
                    // list.
                    success(list)
                }
            }

    companion object {
        /**
         * Packs the three extras that initData reads back, under the same keys. cm is stored as a
         * Serializable extra.
         */
        fun start(context: Context, pos: Int, cm: CommentModel, isShut: Int) {
            val intent = Intent(context, ReplyListActivity::class.java)
            intent.putExtra("top_model", cm)
            intent.putExtra("pos", pos)
            intent.putExtra("is_shut", isShut)
            context.startActivity(intent)
        }
    }

}
