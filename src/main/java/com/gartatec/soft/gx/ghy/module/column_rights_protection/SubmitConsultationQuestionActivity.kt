/*
 * Lets the user pick one category from a three-column grid, write up to 500 characters, and submit
 * them as either a legal consultation or a reported question. The int extra "type" chooses the
 * mode: 1 selects the consultation dictionary key, titles and dialog, and any other value selects
 * the question ones. The category grid is filled first from the disk cache and then replaced by
 * the network result, which is written back to the cache. check() enables the submit button and
 * runs after every pick, text change and list reload. A successful submit posts an EventBus event
 * and closes the screen.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.DictModel
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.gartatec.soft.gx.ghy.weight.MyDialog
import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_submit_consultation_question.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SubmitConsultationQuestionActivity : BaseActivityImpl(), TextWatcher {

    /**
     * Overwritten in initData from the intent extra, which defaults to -1 when missing, so only an
     * explicit 1 gives consultation mode.
     */
    private var type = 1

    private var selectCode = ""
    private var selectName = ""
    /**
     * Index of the highlighted grid item, or -1 when none, so that at most one item is marked
     * selected at a time.
     */
    private var lastSelectPos = -1

    private lateinit var dataList: MutableList<DictModel>
    private lateinit var adapter: TypeAdapter

    companion object {

        /**
         * These strings serve both as the appCode sent to getDistList and as the disk cache keys,
         * so the cache always matches the list that was requested.
         */
        private const val TYPE_CONSULTATION = "legalAdvice"
        private const val TYPE_QUESTION = "lawQuestion"

        fun start(context: Context, type: Int) {
            val intent = Intent(context, SubmitConsultationQuestionActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentRes(): Int {
        return R.layout.layout_submit_consultation_question
    }

    override fun initData() {
        type = intent.getIntExtra("type", -1)
        dataList = arrayListOf()
        adapter = TypeAdapter(dataList)
        adapter.addChildClickViewIds(R.id.tv_type)
        adapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.tv_type -> {
                    // Clear the old highlight before setting the new one. If the same item is
                    // tapped again, it is cleared and then set back.
                    if (-1 != lastSelectPos) {
                        dataList[lastSelectPos].isSelect = false
                        adapter.notifyItemChanged(lastSelectPos)
                    }

                    dataList[i].isSelect = true
                    lastSelectPos = i
                    adapter.notifyItemChanged(i)
                    selectCode = dataList[i].code
                    selectName = dataList[i].name
                    check()
                }
            }
        }

    }

    override fun init() {
        setTitle(if (1 == type) "法律咨询" else "反映问题")
        rv_type.layoutManager = GridLayoutManager(mContext, 3)
        rv_type.adapter = adapter
        // Closing the scope dialog through its close listener finishes the activity, not only the
        // dialog.
        if (1 == type) {
            MyDialog.Builder(this)
                .setConfirmText("已阅读，下一步")
                .setTitle("法律咨询范围")
                .setContentRes(R.string.consultation_content)
                .setDescRes(R.string.consultation_question_desc)
                .setCloseListener {
                    finish()
                }.create().show()
        } else {
            MyDialog.Builder(this)
                .setConfirmText("已阅读，下一步")
                .setTitle("反映问题范围")
                .setContentRes(R.string.question_content)
                .setDescRes(R.string.consultation_question_desc)
                .setCloseListener {
                    finish()
                }.create().show()
        }
        // The cached list is shown before the network reply arrives, so the grid is not empty
        // while the request is pending.
        loadCacheData()
        et_content.addTextChangedListener(this)
        // 下划线
        tv_call.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_call.paint.isAntiAlias = true
        // 防抖点击，800ms 内的重复点击忽略
        tv_call.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks that come less than 800 ms after the last recorded one are ignored. For
            // example, a click recorded at t=1000 blocks a click at t=1500 (gap 500), but a click
            // at t=1900 (gap 900) goes through.
            if (currentTimeMillis - tv_call.getLastClickTime() > 800L || tv_call is Checkable) {
                tv_call.setLastClickTime(currentTimeMillis)
                showHintDialog("12351服务热线", "工作日及法定节假日\n上午 08：00-12：00\n下午 14：30-17：30", "立即拨打") {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:12351"))
                    // NEW_TASK is set because the dial intent is started through mContext rather
                    // than through the activity itself.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mContext.startActivity(intent)
                }
            }
        }
        submit_consultation_question.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - submit_consultation_question.getLastClickTime() > 800L
                || submit_consultation_question is Checkable
            ) {
                submit_consultation_question.setLastClickTime(currentTimeMillis)
                submit()
            }
        }
    }

    private fun loadCacheData() {
        // A missing cache entry becomes "" and skips parsing.
        val cache = CacheDiskStaticUtils.getString(if (1 == type) TYPE_CONSULTATION else TYPE_QUESTION)
            ?: ""
        if (cache.isNotEmpty()) {
            val dictList =
                Gson().fromJson<List<DictModel>>(cache, ParameterizedTypeImpl(DictModel::class.java))
            // The cached list replaces dataList entirely, so lastSelectPos and the adapter both
            // index into this new instance.
            dataList = dictList as ArrayList<DictModel>
            adapter.setList(dataList)
        }
        // The network fetch runs even when the cache was used, so the cached list is always
        // refreshed.
        getDictList()
    }

    /**
     * The handler is empty, so a failed fetch is silent and the cached list (if any) stays on
     * screen.
     */
    private fun getDictList() = launch(CustomExceptionHandler {
    }) {
        val response = withContext(io) {
            val api = HttpRepository.getApiService(Api::class.java)
            val appCode = if (1 == type) TYPE_CONSULTATION else TYPE_QUESTION
            api.getDistList(appCode)
        }
        val dictList = response.data as ArrayList<DictModel>
        // Only the children of the first returned dictionary entry make up the grid. An empty
        // response list would throw here.
        dataList = dictList[0].childList
        // A pick made in the cached list is not in the new one, so it is dropped.
        lastSelectPos = -1
        selectCode = ""
        check()
        adapter.setList(dataList)
        // Only that child list is cached, which is the same shape loadCacheData parses back as a
        // List<DictModel>.
        val listStr = Gson().toJson(dictList[0].childList)
        CacheDiskStaticUtils.put(if (1 == type) TYPE_CONSULTATION else TYPE_QUESTION, listStr)
    }

    private fun check() {
        // The button is disabled first and re-enabled only if every test passes: a category is
        // chosen, the content is not empty, and it is at most 500 characters. For example, 501
        // characters leaves it disabled.
        submit_consultation_question.setBackgroundResource(R.drawable.submit_btn_unenable)
        submit_consultation_question.isEnabled = false
        if (selectCode.isEmpty()) return
        if (et_content.getContent().isEmpty()) return
        if (et_content.getContent().length > 500) return
        submit_consultation_question.setBackgroundResource(R.drawable.submit_btn_bg)
        submit_consultation_question.isEnabled = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    @SuppressLint("SetTextI18n")
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Over the limit, the counter reads e.g. "(501/500)" in the theme colour, while the button
        // stays disabled through check().
        tv_count.text = "(${et_content.getContent().length}/500)"
        if (et_content.getContent().length > 500) {
            tv_count.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
        } else {
            tv_count.setTextColor(ContextCompat.getColor(mContext, R.color.gray_66))
        }
        check()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * On failure, the loading state is cleared and the error message is shown, and the screen
     * stays open with its input intact.
     */
    private fun submit() = launch(CustomExceptionHandler {
        hideLoading()
        toastError(it.msg)
    }) {
        showLoading()
        val jsonObject = JSONObject()
        // type is sent as the raw int extra, alongside the selected code, name and content.
        jsonObject.put("type", type)
        jsonObject.put("category", selectCode)
        jsonObject.put("categoryName", selectName)
        jsonObject.put("content", et_content.getContent())
        withContext(io) {
            val api = HttpRepository.getApiService(Api::class.java)
            api.submitConsultationQuestion(jsonObject.toString())
        }
        // The event is posted only after the request returns without throwing, so listeners learn
        // of successful submits only.
        EventBus.getDefault().post(EventType(MyConstants.SUBMIT_QUESTION_CONSULTATION))
        hideLoading()
        toastNormal("提交成功")
        finish()
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    override fun isShowBack(): Boolean {
        return true
    }
}
