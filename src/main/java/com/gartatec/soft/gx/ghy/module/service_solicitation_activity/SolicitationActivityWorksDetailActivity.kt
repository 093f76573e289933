/*
 * Shows one contribution to a solicitation activity and lets the viewer like or unlike it.
 * initData reads the intent extras and registers for EventBus events. init wires the like button
 * and image taps, then starts getDetailData, which fetches the full item, unescapes its HTML
 * content, replaces model and hands it to loadDetailData for rendering. doZan toggles the like on
 * the server, updates the counters in place and posts an event carrying index; the field model is
 * the shared state these steps read. The EventBus registration in initData is paired with the
 * unregister in onDestroy.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.facebook.fresco.helper.photoview.PhotoX
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.StringUtils
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.model.ZanModel
import com.gartatec.soft.gx.ghy.network.Api
import com.sendtion.xrichtext.RichTextView
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
征稿活动作品详情
 */
class SolicitationActivityWorksDetailActivity : BaseActivityImpl() {
    /**
     * Starts as the item passed through start; after a successful fetch it is replaced by the
     * server copy, whose id, thumbId and zanCount drive doZan.
     */
    var model: WorksListItemModel? = null
    /**
     * Position of the item in the caller's list, -1 when absent; it is only passed unchanged into
     * the ZanModel and EventType that doZan posts.
     */
    private var index = -1
    private var worksId = ""
    /**
     * Forwarded to SubmitContributeActivity when the author taps the edit action.
     */
    var activityId = ""

    override fun initData() {
        showCustomLoading()
        // Must run before any post can reach refreshData.
        EventBus.getDefault().register(this)
        model = intent.getSerializableExtra("model") as? WorksListItemModel
        index = intent.getIntExtra("index", -1)
        worksId = intent.getStringExtra("id") ?: ""
        activityId = intent.getStringExtra("activity_id") ?: ""
    }

    override fun init() {
        setTitle("投稿详情")

        val btnZan = findViewById<View>(R.id.btn_zan)
        btnZan.setOnClickListener {
            // 800毫秒内的重复点击忽略
            val currentTimeMillis = System.currentTimeMillis()
            // A tap within 800 ms of the last accepted one is dropped, e.g. a tap at 1000 after
            // one accepted at 500 is ignored; a Checkable view would skip this check.
            if (currentTimeMillis - btnZan.getLastClickTime() > 800L || btnZan is Checkable) {
                btnZan.setLastClickTime(currentTimeMillis)
                checkLogin {
                    doZan()
                }
            }
        }

        val richTextView = findViewById<RichTextView>(R.id.tv_content)
        richTextView.setOnRtImageClickListener(object : RichTextView.OnRtImageClickListener {
            override fun onRtImageClick(view: View?, url: String?) {
                model?.let {
                    val contentImgList = StringUtils.getTextFromHtml(it.content, true)
                    // indexOf returns -1 when the tapped url is not among the extracted image
                    // list.
                    val currentPosition = contentImgList.indexOf(url)
                    PhotoX.with(mContext)
                            .setPhotoStringList(contentImgList)
                            .setCurrentPosition(currentPosition)
                            .start()
                }
            }
        })


        // On first load the fetch uses model?.id taken from the intent, or an empty id when model
        // is null.
        getDetailData()
    }

    /**
     * Both retry callbacks show the loader again and refetch; refreshData also reuses
     * emptyClickCallback.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getDetailData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getDetailData()
    }

    /*
    点赞或取消点赞
    */
    fun doZan() = launch(CustomExceptionHandler {
        toastNormal(it.msg)
    }) {
        // The server decides whether this request is a like or an unlike and answers with code 200
        // or 201; any other code leaves the screen unchanged.
        val params = HashMap<String, String>()
        params["correlationId"] = model?.id ?: ""
        params["type"] = "2"
        // thumbId, stored from result.data on the previous toggle, is sent as id only when
        // non-empty, so a first like carries no id.
        model?.thumbId?.let {
            if (it.isNotEmpty()) {
                params["id"] = it
            }
        }
        val result = withContext(io) { HttpRepository.getApiService(Api::class.java).doSolicitationActivityZan(MyUtils.getParam(params)) }
        // The new count is derived from model.zanCount, so with "5" a like shows 6 and an unlike
        // shows 4; a null count is read as 0.
        val originZanCount = (model?.zanCount ?: "0").toInt()
        when (result.code) {
            200 -> {//点赞
                findViewById<View>(R.id.btn_zan).setBackgroundColor(Color.parseColor("#C7C7C7"))

                val newZanCount = originZanCount + 1
                findViewById<TextView>(R.id.tv_zan).text = "点赞（${newZanCount}）"
                findViewById<TextView>(R.id.tv_zan_count).text = "点赞数：$newZanCount"
                model?.zanCount = newZanCount.toString()

                val zanModel = ZanModel(
                    model?.id ?: "",
                    "1",
                    index
                )
                zanModel.zanOrCollectId = result.data
                // Kept so the next tap sends it back as id.
                model?.thumbId = result.data
                EventBus.getDefault().post(EventType(MyConstants.REFRESH_WORKS_LIST_ZAN, zanModel, index))
            }
            201 -> {//取消点赞
                findViewById<View>(R.id.btn_zan).setBackgroundColor(Color.parseColor("#E12617"))

                // Stops the count going below zero when it is already 0.
                if (originZanCount > 0) {
                    val newZanCount = originZanCount - 1
                    findViewById<TextView>(R.id.tv_zan).text = "点赞（${newZanCount}）"
                    findViewById<TextView>(R.id.tv_zan_count).text = "点赞数：$newZanCount"
                    model?.zanCount = newZanCount.toString()
                }

                val zanModel = ZanModel(
                    model?.id ?: "",
                    "0",
                    index
                )
                zanModel.zanOrCollectId = result.data
                model?.thumbId = result.data
                EventBus.getDefault().post(EventType(MyConstants.REFRESH_WORKS_LIST_UN_ZAN, zanModel, index))
            }
        }
    }

    /**
     * Runs the request on io, then updates views back on the launching context; any failure
     * switches the screen to the error state.
     */
    private fun getDetailData() = launch(CustomExceptionHandler {
        showCustomError()
    }) {
        val result = withContext(io) {
            val api = HttpRepository.getApiService(Api::class.java)
            api.getSolicitationActivityDetailData(model?.id ?: "")
        }
        // Loading is hidden even when data is null, in which case nothing is rendered and model
        // keeps its old value.
        hideCustomLoading()
        val data = result.data
        data?.let {
            // "&amp;" is replaced last, so "&amp;lt;" ends up as "&lt;", not "<".
            it.content = it.content.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("<br/>", "\n")
                .replace("<br>", "\n")
            // Replacing model means later likes and image taps use the unescaped server content.
            model = it
            loadDetailData(it)
        }
    }

    /**
     * Rebuilds every view from works, so it can be called again after a refetch.
     */
    fun loadDetailData(works: WorksListItemModel) {
        Phoenix.with(findViewById<SimpleDraweeView>(R.id.head_img)).load(works.headImg)
        findViewById<TextView>(R.id.tv_name).text = works.name
        findViewById<TextView>(R.id.tv_zan_count).text = "点赞数: " + (works.zanCount ?: "0")
        findViewById<TextView>(R.id.tv_title).text = works.title
        findViewById<TextView>(R.id.tv_zan).text = "点赞（" + (works.zanCount ?: "0") + "）"

        // Clearing first keeps a refetch from appending a second copy of the content.
        findViewById<RichTextView>(R.id.tv_content).clearAllLayout()
        val contentList = StringUtils.cutStringByImgTag(works.content)
        for (i in contentList.indices) {
            val contentItemText = contentList[i]
            // A segment counts as an image only if it contains both "<img" and "src="; each piece
            // is appended at lastIndex so the on-screen order matches the source.
            if (contentItemText.contains("<img") && contentItemText.contains("src=")) {
                val imageUrl = StringUtils.getImgSrc(contentItemText)
                findViewById<RichTextView>(R.id.tv_content).addImageViewAtIndex(findViewById<RichTextView>(R.id.tv_content).lastIndex, imageUrl)
            } else {
                findViewById<RichTextView>(R.id.tv_content).addTextViewAtIndex(findViewById<RichTextView>(R.id.tv_content).lastIndex, contentItemText)
            }
        }

        // A null isZan is treated as "0"; any value other than "0" or "1" leaves the button colour
        // unchanged.
        when (works.isZan ?: "0") {
            "0" -> {//显示点赞按钮
                findViewById<View>(R.id.btn_zan).setBackgroundColor(Color.parseColor("#E12617"))
            }
            "1" -> {//显示取消点赞按钮
                findViewById<View>(R.id.btn_zan).setBackgroundColor(Color.parseColor("#C7C7C7"))
            }
        }
        // Only the item's creator gets the edit action, throttled like the like button and gated
        // by checkLogin and then checkRz.
        if (works.createUser == App.instance.currentUserId) {
            tvSave?.text = "编辑"
            tvSave?.visibility = View.VISIBLE
            tvSave?.let { saveView ->
                saveView.setOnClickListener {
                    // 800毫秒内的重复点击忽略
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - saveView.getLastClickTime() > 800L || saveView is Checkable) {
                        saveView.setLastClickTime(currentTimeMillis)
                        checkLogin {
                            checkRz {
                                SubmitContributeActivity.start(mContext, activityId, works)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * initData reads the model, index and activity_id keys back from this intent.
         */
        fun start(context: Context, model: WorksListItemModel, index: Int, activityId: String) {
            val intent = Intent(context, SolicitationActivityWorksDetailActivity::class.java)
            intent.putExtra("model", model)
            intent.putExtra("index", index)
            intent.putExtra("activity_id", activityId)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread so the reload can touch views; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: EventType) {
        when (event.eventType) {
            MyConstants.REFRESH_SOLICITATION_ACTIVITY_MY_LIST -> {
                emptyClickCallback()
            }
        }
    }

    override fun getContentRes(): Int {
        return R.layout.layout_solicitation_activity_works_detail
    }

    override fun isShowBack(): Boolean {
        return true
    }
}
