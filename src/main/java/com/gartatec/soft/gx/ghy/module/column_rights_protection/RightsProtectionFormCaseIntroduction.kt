/*
 * Fragment step of the rights-protection form where the user writes the case introduction, kept in
 * the host activity's model field aqJsqLy. The host activity's basic type and entry type decide
 * the step label, whether the people group shows, whether the template can be copied in and
 * whether the text stays editable. Every text change runs check(), which gates the next button.
 * The text is written to the model on next and, in SUBMIT mode, when the view is destroyed, and it
 * is read back from the model only on the first resume.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime

class RightsProtectionFormCaseIntroduction : BaseFragmentImpl() {
    /**
     * Host activity, assigned in initData by casting mContext. Every handler reads its model,
     * entry type and basic type, and a host of any other class makes the cast throw
     * ClassCastException.
     */
    private lateinit var activity: SubmitRightsProtectionActivity


    override fun initData() {
        activity = mContext as SubmitRightsProtectionActivity
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    override fun init() {
        activity.changeTitle("案情简介")
        // BASIC_TYPE2 flows have an extra people step, so this page is step 3 of 4 and shows
        // people_group; other flows are three steps long.
        if (activity.basicType == SubmitRightsProtectionActivity.BASIC_TYPE2) {
            view!!.findViewById<TextView>(R.id.tv_next).text = "下一步(3/4)"
            view!!.findViewById<Group>(R.id.people_group).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tv_next).text = "下一步(2/3)"
            view!!.findViewById<Group>(R.id.people_group).visibility = View.GONE
        }

        // Assigning the flags replaces any other flags the paint held, leaving only the underline.
        view!!.findViewById<TextView>(R.id.tv_template).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        view!!.findViewById<TextView>(R.id.tv_template).paint.isAntiAlias = true //抗锯齿
        view!!.findViewById<TextView>(R.id.tv_template).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                //800毫秒内的重复点击忽略
                val currentTime = System.currentTimeMillis()
                // Checkable views bypass the 800 ms window; for a plain TextView, clicks at 1000
                // ms and 1500 ms let only the first through.
                if (currentTime - v.getLastClickTime() > 800 || v is Checkable) {
                    v.setLastClickTime(currentTime)
                    if (activity.entryType == SubmitRightsProtectionActivity.SUBMIT) {
                        showHintDialog(R.string.case_introduction_template,"示例模板","复制文本",
                            false) {
                            // Runs when the dialog action is taken: the template replaces the
                            // field text with each × turned into three spaces, and that text
                            // change reruns check().
                            view!!.findViewById<EditText>(R.id.et_content).setText(mContext
                                .resources.getString(R.string.case_introduction_template)
                                .replace("×", "   "))
                        }
                    }
                }
            }
        })
        view!!.findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each edit re-evaluates whether the next button is allowed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                check()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_next).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - v.getLastClickTime() > 800 || v is Checkable) {
                    v.setLastClickTime(currentTime)
                    // The text goes into the model before the image step is added, so the model
                    // holds the current text at that point.
                    saveCaseIntroduction()
                    activity.addFg(RightsProtectionFormImg())
                }
            }
        })
        view!!.findViewById<TextView>(R.id.tv_preview).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - v.getLastClickTime() > 800 || v is Checkable) {
                    v.setLastClickTime(currentTime)
                    // Preview goes to the earlier step, which is people for BASIC_TYPE2 and basic
                    // otherwise; nothing is saved on this path.
                    activity.addFg(if (activity.basicType == SubmitRightsProtectionActivity.BASIC_TYPE2) RightsProtectionFormPeople() else RightsProtectionFormBasic())
                }
            }
        })
    }

    /**
     * Resets next to disabled first, then enables it only when the field content is non-empty, so
     * an empty field leaves it disabled.
     */
    private fun check() {
        view!!.findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.submit_btn_unenable)
        view!!.findViewById<TextView>(R.id.tv_next).isEnabled = false
        if (view!!.findViewById<EditText>(R.id.et_content).getContent().isEmpty()) {
            return
        }
        view!!.findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.submit_btn_bg)
        view!!.findViewById<TextView>(R.id.tv_next).isEnabled = true
    }

    fun saveCaseIntroduction() {
        activity.model.aqJsqLy = view!!.findViewById<EditText>(R.id.et_content).getContent()
    }

    /**
     * Runs on the first resume, so the field shows the model's text. For entryType 20003 it becomes
     * read-only.
     */
    private fun loadCaseIntroduction() {
        activity.changeTitle("案情简介")
        view!!.findViewById<EditText>(R.id.et_content).setText(activity.model.aqJsqLy)
        // Sets the next button state for the loaded text, including when the model value is empty.
        check()
        if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
            view!!.findViewById<EditText>(R.id.et_content).isEnabled = false
        }
    }

    private var loaded = false

    override fun onResume() {
        super.onResume()
        // Only the first resume loads, so coming back to the app keeps the typing.
        if (!loaded) loadCaseIntroduction()
        loaded = true
    }

    override fun onDestroyView() {
        // Only SUBMIT mode persists. The field is copied into the model first, so
        // saveRightsProtectionInfo stores the latest text.
        if (activity.entryType == SubmitRightsProtectionActivity.SUBMIT) {
            saveCaseIntroduction()
            activity.saveRightsProtectionInfo()
        }
        super.onDestroyView()
    }

    override fun getContentRes(): Int {
        return R.layout.layout_rights_protection_case_introduction
    }
}
