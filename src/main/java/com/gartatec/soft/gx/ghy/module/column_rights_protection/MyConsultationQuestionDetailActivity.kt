/*
 * Shows the detail of one consultation or question. start puts the type and the serialized model
 * into the Intent, and initData reads both extras back. init then sets the title from the type and
 * fills in the question, the reply and both dates. The question and the reply each get a leading
 * icon drawn over their first character.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.widget.TextView
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.weight.VerticalImageSpan

/**
 * 我的问题详情页
 */
class MyConsultationQuestionDetailActivity : BaseActivityImpl() {
    private var type = 1
    private lateinit var model: ConsultationModel

    override fun emptyClickCallback() {}

    override fun errorClickCallback() {}

    override fun getContentRes(): Int {
        return R.layout.layout_my_consultation_question_detail
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun initData() {
        type = intent.getIntExtra("type", 1)
        // The cast throws if the extra is missing, so the activity must be opened through start.
        model = intent.getSerializableExtra("model") as ConsultationModel
    }

    override fun init() {
        // Type 1 gets the legal consultation title; any other value gets the report-a-problem
        // title.
        setTitle(if (1 == type) "法律咨询" else "反映问题")
        // Of the two leading spaces, the image span covers the first, and the second keeps a gap
        // between the icon and the text.
        var spannable = SpannableString("  " + model.content)
        var drawable = CommonUtils.getResDrawable(mContext, R.mipmap.my_question_detail_icon1)
        // If the drawable cannot be loaded, the title view is left without text rather than shown
        // without an icon.
        if (null != drawable) {
            spannable.setSpan(
                VerticalImageSpan(drawable),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.consultation_detail_title).text = spannable
        }

        // An empty reply shows the waiting-for-reply placeholder in place of the reply text.
        spannable = SpannableString("  " + if (model.replyContent.isEmpty()) "（等待回复）" else model.replyContent)
        drawable = CommonUtils.getResDrawable(mContext, R.mipmap.my_question_detail_icon2)
        if (null != drawable) {
            spannable.setSpan(
                VerticalImageSpan(drawable),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.consultation_detail_reply).text = spannable
        }
        findViewById<TextView>(R.id.consultation_detail_reply_date).text = model.replyTime
        findViewById<TextView>(R.id.consultation_detail_date).text = model.createTime
    }

    companion object {
        fun start(context: Context, type: Int, model: ConsultationModel) {
            val intent = Intent(context, MyConsultationQuestionDetailActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("model", model)
            context.startActivity(intent)
        }
    }
}
