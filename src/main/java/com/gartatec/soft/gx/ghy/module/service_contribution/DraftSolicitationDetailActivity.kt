/*
 * Shows the detail screen for one solicitation. It takes the id from the launching intent, fetches
 * the detail over HTTP on the io context, and splits the response's "info" and "list" parts into
 * one model. It then renders header text, two HTML blocks and one row per submission. init relies
 * on draftSolicitationId already being set by initData. The activity stays registered on EventBus
 * from initData until onDestroy, so a refresh event re-runs the same fetch, and so do the empty
 * and error retry callbacks.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.custom.baselib.R as BaseR
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_draft_solicitation_detail.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

class DraftSolicitationDetailActivity : BaseActivityImpl() {

    /**
     * Keeps its initial empty value if the intent has no "id" extra, and that value is still
     * passed to every fetch and to ManuscriptBoxListActivity.
     */
    private var draftSolicitationId = ""

    override fun getContentRes(): Int = R.layout.layout_draft_solicitation_detail

    override fun initData() {
        showCustomLoading()
        EventBus.getDefault().register(this)
        intent.getStringExtra("id")?.let {
            draftSolicitationId = it
        }
    }

    override fun init() {
        setTitle("投稿")
        tv_online_post.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTime = System.currentTimeMillis()
            // Click throttle, for example: clicks at 1000 ms and then 1500 ms differ by 500, which
            // is not over 800, so the second is dropped. A view that implements Checkable is never
            // throttled.
            if (currentTime - tv_online_post.getLastClickTime() > 800 || tv_online_post is Checkable) {
                tv_online_post.setLastClickTime(currentTime)
                // Navigation sits inside both callbacks, so it happens only if checkLogin and then
                // checkRz each invoke the lambda they are given.
                checkLogin {
                    checkRz {
                        ManuscriptBoxListActivity.start(mContext, draftSolicitationId)
                    }
                }
            }
        }
        getDraftSolicitationDetail(draftSolicitationId)
    }

    @SuppressLint("SetTextI18n")
    private fun loadDraftDetailData(detail: DraftSolicitationDetailModel) {
        draft_solicitation_detail_title.text = detail.detailTitle ?: ""
        draft_solicitation_detail_count.text = "稿件字数：${detail?.detailCount ?: ""}"
        draft_solicitation_detail_time.text = "稿件时间：${detail.detailStartTime ?: ""}-${detail.detailEndTime ?: ""}"
        draft_solicitation_detail_union.text = "稿件组织：${detail.detailUnionName ?: ""}"
        draft_solicitation_detail_summary.setHtml(
            detail.detailContent ?: "", HtmlHttpImageGetter(
                draft_solicitation_detail_summary, null, true
            )
        )
        draft_solicitation_detail_explain.setHtml(
            detail.detailDesc ?: "", HtmlHttpImageGetter(
                draft_solicitation_detail_explain, null, true
            )
        )
        draft_solicitation_detail_look_count.text = "${detail.lookCount ?: ""}浏览"
        // The status badge is hidden when typeName is null or empty, so no blank badge shows.
        if (detail.typeName.isNullOrEmpty()) {
            draft_solicitation_detail_status.visibility = View.GONE
        } else {
            draft_solicitation_detail_status.visibility = View.VISIBLE
            draft_solicitation_detail_status.text = detail.typeName
        }

        // This method runs again on every refresh and retry, so old rows are cleared first;
        // without this, each reload would append duplicates.
        draft_solicitation_detail_container_ll.removeAllViews()

        detail.manuscriptList?.let { it ->
            it.forEach {
                val itemView = layoutInflater.inflate(R.layout.layout_draft_solicitation_record_item, null)
                itemView.findViewById<TextView>(BaseR.id.tv_title).text = it.title
                itemView.findViewById<TextView>(R.id.tv_publish_name).text = it.name
                // Status "2" shows the success icon and "0" shows the status text. Any other value
                // leaves both views as the row layout inflates them.
                if (it.status == "2") {
                    itemView.findViewById<TextView>(R.id.tv_status).visibility = View.INVISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.VISIBLE
                } else if (it.status == "0") {
                    itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.INVISIBLE
                }
                itemView.findViewById<TextView>(R.id.tv_publish_time).text = it.date
                draft_solicitation_detail_container_ll.addView(itemView)
            }
        }

    }

    /**
     * The empty and error states both retry by showing the loader and fetching again with the
     * stored id.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getDraftSolicitationDetail(draftSolicitationId)
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getDraftSolicitationDetail(draftSolicitationId)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the coroutine launched by the fetch and the later view
     * updates start from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshManuscriptList(event: EventType) {
        if (event.eventType == MyConstants.REFRESH_MANUSCRIPT_LIST) {
            getDraftSolicitationDetail(draftSolicitationId)
        }
    }

    /**
     * On any failure the handler swaps in the error state and toasts the message carried by the
     * exception.
     */
    private fun getDraftSolicitationDetail(id: String) = launch(CustomExceptionHandler {
        showCustomError()
        toastNormal(it.msg)
    }) {
        val response =
            withContext(io) {
                HttpRepository.getApiService(Api::class.java).getDraftSolicitationDetailData(id)
            }
        hideCustomLoading()
        // When data is null the loader is hidden but nothing is rendered. "info" is converted back
        // to JSON text with toString and parsed into the model; "list" is parsed as a List of
        // manuscripts through ParameterizedTypeImpl.
        response.data?.let { json ->
            val draftSolicitationDetailModel = Gson().fromJson(
                json.get("info").toString(),
                DraftSolicitationDetailModel::class.java
            )
            val dataList = Gson().fromJson<List<DraftSolicitationDetailModel.DraftSolicitationDetailManuscript>>(
                json.get("list").toString(),
                ParameterizedTypeImpl(DraftSolicitationDetailModel.DraftSolicitationDetailManuscript::class.java)
            )
            // The manuscript list arrives separately from "info", so it is attached here before
            // one render call draws both.
            draftSolicitationDetailModel.manuscriptList = dataList
            loadDraftDetailData(draftSolicitationDetailModel)
        }
    }

    companion object {
        /**
         * Stores the id under the same "id" key that initData reads back.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, DraftSolicitationDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun isShowBack(): Boolean {
        return true
    }
}
