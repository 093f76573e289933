/*
 * Shows the detail of one solicitation activity and lets the user collect it, like it, or go on to
 * submit a contribution. The activity id comes from the fragment arguments set by newInstance and
 * is read in initData. getData then uses it to fetch the detail on the io dispatcher, and loadData
 * fills the views and keeps the result in model. doCollect and doZan send the id stored in model
 * back to the server, replace it with the returned data, and switch the icon according to the
 * response code.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.network.Api
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class ActivityDescriptionFragment : BaseFragmentImpl() {

    /**
     * Null until loadData has run; until then doCollect and doZan send only correlationId and
     * type, with no id.
     */
    private var model: SolicitationActivityDetailModel? = null


    companion object {

        /**
         * The id is stored under "activity_id", the same key initData reads back, so the two keys
         * must stay equal or activityId ends up empty.
         */
        fun newInstance(id: String): ActivityDescriptionFragment {

            val args = Bundle()
            args.putString("activity_id", id)
            val fragment = ActivityDescriptionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getContentRes(): Int {
        return R.layout.layout_activity_description
    }

    /**
     * Stays empty when the arguments hold no id, and every request is then sent with an empty
     * string.
     */
    var activityId: String = ""

    override fun initData() {
        showCustomLoading()
        activityId = arguments?.getString("activity_id") ?: ""
    }

    override fun init() {
        // Each click is ignored if it follows the previous one on the same view within 800 ms
        val collectView = requireView().findViewById<ImageView>(R.id.bottom_collect)
        collectView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - collectView.lastClickTime > 800L || collectView is Checkable) {
                collectView.lastClickTime = currentTimeMillis
                checkLogin {
                    doCollect()
                }
            }
        }
        val zanView = requireView().findViewById<ImageView>(R.id.bottom_zan)
        zanView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - zanView.lastClickTime > 800L || zanView is Checkable) {
                zanView.lastClickTime = currentTimeMillis
                checkLogin {
                    doZan()
                }
            }
        }
        val joinView = requireView().findViewById<TextView>(R.id.activity_description_join)
        joinView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - joinView.lastClickTime > 800L || joinView is Checkable) {
                joinView.lastClickTime = currentTimeMillis
                checkLogin {
                    // The submit screen opens only when both the checkLogin and checkRz callbacks
                    // run.
                    checkRz {
                        SubmitContributeActivity.start(mContext, activityId)
                    }
                }
            }
        }
        getData()
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }


    /**
     * Any exception in the request switches to the error state through the handler. On success the
     * loading indicator is hidden, and a response whose data is null leaves every view unchanged.
     */
    private fun getData(): Job {
        return launch(CustomExceptionHandler {
            showCustomError()
        }) {
            val res = withContext(io) {
                HttpRepository.getApiService(Api::class.java).getSolicitationActivityDetail(activityId)
            }
            hideCustomLoading()
            res.data?.let {
                loadData(it)
            }

        }
    }

    fun loadData(detail: SolicitationActivityDetailModel){
        model = detail
        requireView().findViewById<TextView>(R.id.activity_description_title).text = detail.actName
        requireView().findViewById<TextView>(R.id.activity_description_desc).text = detail.shortProduce
        // Each count falls back to "0" when the server omits it.
        requireView().findViewById<TextView>(R.id.activity_description_look).text = detail.lookCount ?: "0"
        requireView().findViewById<TextView>(R.id.activity_description_zan).text = detail.zanCount ?: "0"
        requireView().findViewById<TextView>(R.id.activity_description_collect).text = detail.collectCount ?: "0"
        // A missing start or end time leaves that side blank, while the prefix and the separator
        // between the two times stay.
        requireView().findViewById<TextView>(R.id.activity_description_time).text = "活动时间：${detail.startTime ?: ""}至${detail.endTime ?: ""}"
        requireView().findViewById<TextView>(R.id.activity_description_address).text = "活动地点：${detail.actPlace ?: ""}"
        requireView().findViewById<TextView>(R.id.activity_description_company).text = "组织单位：${detail.unionName ?: ""}"
        // Lets the HTML content scroll inside its own view.
        requireView().findViewById<HtmlTextView>(R.id.activity_description_content).movementMethod = ScrollingMovementMethod.getInstance()
        // The image getter loads the images referenced in the HTML into this same view; null
        // content renders as empty.
        requireView().findViewById<HtmlTextView>(R.id.activity_description_content)
            .setHtml(detail.actContent ?: "", HtmlHttpImageGetter(
                requireView().findViewById<HtmlTextView>(R.id.activity_description_content),
                null, true
            ))
        (activity as SolicitationActivityDetailActivity?)?.loadCoverImg(detail.coverList)

        // Only "1" shows the selected icon; null or any other value shows the unselected one.
        if ((detail.isCollect ?: "0")  == "1") {
            requireView().findViewById<ImageView>(R.id.bottom_collect).setImageResource(R.mipmap.news_icon_collection_sel)
        } else {
            requireView().findViewById<ImageView>(R.id.bottom_collect).setImageResource(R.mipmap.news_icon_collection_nor)
        }
        if ((detail.isThumbUp ?: "0") == "1") {
            requireView().findViewById<ImageView>(R.id.bottom_zan).setImageResource(R.mipmap.news_icon_like_sel)
        } else {
            requireView().findViewById<ImageView>(R.id.bottom_zan).setImageResource(R.mipmap.news_icon_like_nor)
        }
    }

    /**
     * Unlike getData, a failure here only shows a toast with the exception message and keeps the
     * current screen.
     */
    fun doCollect(): Job {
        return launch(CustomExceptionHandler {
            toastNormal(it.msg)
        }) {

            val map = HashMap<String, String>()
            map["correlationId"] = activityId
            map["type"] = "1"
            model?.let {
                // An existing favoriteId is sent as id; without one the request carries only
                // correlationId and type.
                if (!it.favoriteId.isNullOrEmpty()) {
                    map["id"] = it.favoriteId!!
                }
            }
            val res = withContext(io) {
                HttpRepository.getApiService(Api::class.java).doSolicitationActivityCollect(MyUtils.getParam(map))
            }
            // Stores the returned data even when it is null, so the next tap sends that id or none
            // at all.
            model?.favoriteId = res.data
            // Code 200 shows the selected icon and 201 the unselected one; any other code leaves
            // the icon as it was, and the collect count text is never refreshed here.
            when (res.code) {
                200 -> requireView().findViewById<ImageView>(R.id.bottom_collect).setImageResource(R.mipmap.news_icon_collection_sel)
                201 -> requireView().findViewById<ImageView>(R.id.bottom_collect).setImageResource(R.mipmap.news_icon_collection_nor)
            }
        }
    }

    /**
     * Works like doCollect, but uses thumbId, the like endpoint and the like icon.
     */
    fun doZan(): Job {
        return launch(CustomExceptionHandler {
            toastNormal(it.msg)
        }) {
            val map = HashMap<String, String>()
            map["correlationId"] = activityId
            map["type"] = "1"
            model?.let {
                // An existing thumbId is sent as id, so the server receives the current like
                // record.
                if (!it.thumbId.isNullOrEmpty()) {
                    map["id"] = it.thumbId!!
                }
            }

            val res = withContext(io) {
                HttpRepository.getApiService(Api::class.java).doSolicitationActivityZan(MyUtils.getParam(map))
            }
            // Replaced even with null, which decides whether the next request carries an id.
            model?.thumbId = res.data
            // Code 200 selects the like icon and 201 clears it; other codes change nothing.
            when (res.code) {
                200 -> requireView().findViewById<ImageView>(R.id.bottom_zan).setImageResource(R.mipmap.news_icon_like_sel)
                201 -> requireView().findViewById<ImageView>(R.id.bottom_zan).setImageResource(R.mipmap.news_icon_like_nor)
            }
        }
    }

}
