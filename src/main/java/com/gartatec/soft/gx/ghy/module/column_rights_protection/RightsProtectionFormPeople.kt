/*
 * Drives the household-members step of a multi-step form: a set of household fields plus up to ten
 * repeatable member rows inflated into people_ll. Every watched edit runs check, which enables the
 * next button only when every household field and every row field is filled. Edits to a row's
 * income also run loadMoneyCount, which rewrites the total and per-person income fields. On the
 * first resume the page is filled from the hosting activity's model. The next button, and
 * destroying the view in SUBMIT mode, write the page back through savePeopleInfo.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import kotlinx.android.synthetic.main.layout_rights_procetion_people.*

class RightsProtectionFormPeople : BaseFragmentImpl(), TextWatcher {

    // Set in initData from mContext; the model, the entry type and navigation are all reached
    // through it, so initData must run before init and before any click.
    private lateinit var activity: SubmitRightsProtectionActivity

    override fun getContentRes(): Int = R.layout.layout_rights_procetion_people

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    override fun initData() {
        activity = mContext as SubmitRightsProtectionActivity
        // Looked up by the index the relation dialog returns, so this array must list its codes in
        // the same order as R.array.relation_type.
        gxCode = mContext.resources.getStringArray(R.array.relation_code)
    }

    override fun init() {
        activity.changeTitle("家庭成员情况")
        // 下一步
        tv_next.throttleClick {
            // Saved before moving on, so the model holds this page's values when the next step is
            // added.
            savePeopleInfo()
            activity.addFg(RightsProtectionFormCaseIntroduction())
        }
        // 上一步
        tv_preview.throttleClick {
            // This click does not save; savePeopleInfo runs here only from the next button and
            // from onDestroyView in SUBMIT mode.
            activity.addFg(RightsProtectionFormBasic())
        }
        // 添加
        view_add.throttleClick {
            // Ten rows is the cap: with 9 rows a tap adds the tenth, and with 10 it only shows a
            // toast.
            if (people_ll.childCount == 10) {
                toastNormal("最多添加10个")
            } else {
                people_ll.addView(getItemView(null))
                // A new blank row has empty fields, so check turns the next button off until the
                // row is filled.
                check()
                loadMoneyCount()
            }
        }
        et_jt_zz.addTextChangedListener(this)
        et_yb.addTextChangedListener(this)
        et_jt_dh.addTextChangedListener(this)
        et_jt_sr_qk.addTextChangedListener(this)
    }

    /**
     * 当前被代理人和家庭成员关系
     */
    private lateinit var gxCode: Array<String>

    /**
     * 获取item view
     * @param people RightsProtectionPeopleModel?
     * @return View
     */
    @SuppressLint("SetTextI18n")
    fun getItemView(people: RightsProtectionPeopleModel?): View {
        // Inflated with the container's layout parameters but not attached, so the caller adds it;
        // until then loops over people_ll do not see this row.
        val itemView = layoutInflater.inflate(
            R.layout.layout_rights_protection_people_item,
            people_ll,
            false
        )
        //设置顺序
        val number = people_ll.childCount + 1
        // number assumes the row is appended at the end: with 2 rows present it becomes member 3,
        // and the household count is set to 3 before the addView.
        itemView.findViewById<TextView>(R.id.tv_top).text = "家庭成员 $number"
        et_jt_rs.setText(number.toString())

        //删除
        val tvDelete = itemView.findViewById<TextView>(R.id.tv_delete)
        // A disabled view takes no clicks, so in read-only mode the button can show on later rows
        // but does nothing.
        if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
            tvDelete.isEnabled = false
        }
        // Only a row created while the list already has a member gets a visible delete button.
        if (number > 1) {
            tvDelete.visibility = View.VISIBLE
        } else {
            tvDelete.visibility = View.GONE
        }
        tvDelete.throttleClick {
            // The tapped row is removed and the rest renumbered. At least one row always remains,
            // and the household count is refreshed even when nothing is removed.
            if (people_ll.childCount > 1) {
                people_ll.removeView(itemView)
                (0 until people_ll.childCount).forEach {
                    // Deleting member 2 of 3 leaves the old member 3 at index 1, which is
                    // relabelled member 2.
                    people_ll.getChildAt(it).findViewById<TextView>(R.id.tv_top).text = "家庭成员 ${it + 1}"
                }
                check()
            }
            et_jt_rs.setText(people_ll.childCount.toString())
            loadMoneyCount()
        }
        //代理人
        val tvYbrGxValue = itemView.findViewById<TextView>(R.id.tv_ybr_gx_value)
        //------------控制关系--------------
        tvYbrGxValue.throttleClick {
            showSingleDialog(R.array.relation_type) { which: Int, text: CharSequence ->
                tvYbrGxValue.text = text
                //- 检验
                check()
                // The tag carries the code that savePeopleInfo stores; it can be set after check
                // because check reads only the shown text.
                tvYbrGxValue.tag = gxCode[which]
            }
        }
        itemView.findViewById<EditText>(R.id.et_ysr).addTextChangedListener(object :
            TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs alongside the fragment-wide watcher added below, so an income edit
                // triggers both loadMoneyCount and check.
                loadMoneyCount()
            }
        })
        // The row's fields re-run check as they change, as the household fields do.
        listOf(R.id.et_name, R.id.et_nl, R.id.et_dw_mc, R.id.et_lx_fs, R.id.et_ysr).forEach {
            itemView.findViewById<EditText>(it).addTextChangedListener(this)
        }
        // Filling the fields fires their watchers while the row is still detached, so check and
        // loadMoneyCount see only the other rows; loadPeopleInfo re-runs both once all rows are
        // added.
        if (people != null) {
            itemView.findViewById<EditText>(R.id.et_name).setText(people.xm)
            itemView.findViewById<EditText>(R.id.et_nl).setText(people.nl)
            // An empty saved relation leaves the selector's layout text and tag as they are.
            if (people.ybrGx.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_ybr_gx_value).text = people.ybrGx
                itemView.findViewById<TextView>(R.id.tv_ybr_gx_value).tag = people.ybrGxCode
            }
            itemView.findViewById<EditText>(R.id.et_dw_mc).setText(people.dwMc)
            itemView.findViewById<EditText>(R.id.et_lx_fs).setText(people.lxFs)
            itemView.findViewById<EditText>(R.id.et_ysr).setText(people.ysr)
            // Row inputs are disabled only for rows built from saved data; a row created with null
            // keeps them enabled.
            if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
                itemView.findViewById<EditText>(R.id.et_name).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_nl).isEnabled = false
                itemView.findViewById<TextView>(R.id.tv_ybr_gx_value).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_dw_mc).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_lx_fs).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_ysr).isEnabled = false
            }
        }
        return itemView
    }

    // Sums the integer part of each row's income, then shows the sum and its integer share per
    // row. Rows "1500.8" and "2000" give 3500 and 1750; with a third, empty row the share is 3500
    // / 3 = 1166.
    fun loadMoneyCount() {
        var moneyCount = 0
        (0 until people_ll.childCount).forEach {
            val childView = people_ll.getChildAt(it)
            if (childView.findViewById<EditText>(R.id.et_ysr).getContent().isNotEmpty()){
                // A number still being typed, such as ".", counts as 0.
                moneyCount += childView.findViewById<EditText>(R.id.et_ysr).getContent().toDoubleOrNull()?.toInt() ?: 0
            }
        }
        // A zero total is shown as "0.00", any other total without decimals. The division only
        // runs when some row holds a nonzero amount, so childCount is at least one there.
        if (moneyCount == 0){
            et_jt_ysr.setText("0.00")
            et_rj_ysr.setText("0.00")
        } else{
            et_jt_ysr.setText(moneyCount.toString())
            et_rj_ysr.setText((moneyCount/people_ll.childCount).toString())
        }
    }

    // Disables the next button first and returns at the first empty field. It ends enabled only
    // when the four household fields and all six fields of every row are non-empty; with no rows,
    // only the household fields count.
    fun check() {
        tv_next
            .setBackgroundResource(R.drawable.submit_btn_unenable)
        tv_next.isEnabled = false

        if (et_jt_zz.getContent().isEmpty()) {
            return
        }
        if (et_yb.getContent().isEmpty()) {
            return
        }
        if (et_jt_dh.getContent().isEmpty()) {
            return
        }
        if (et_jt_sr_qk.getContent().isEmpty()) {
            return
        }
        (0 until people_ll.childCount).forEach {
            val itemView = people_ll.getChildAt(it)
            val et_xm = itemView.findViewById<EditText>(R.id.et_name)
            val et_nl = itemView.findViewById<EditText>(R.id.et_nl)
            val tvYbrGxValue = itemView.findViewById<TextView>(R.id.tv_ybr_gx_value)
            val et_dw_mc = itemView.findViewById<EditText>(R.id.et_dw_mc)
            val et_lx_fs = itemView.findViewById<EditText>(R.id.et_lx_fs)
            val et_ysr = itemView.findViewById<EditText>(R.id.et_ysr)
            if (et_xm.getContent().isEmpty()) {
                return
            }
            if (et_nl.getContent().isEmpty()) {
                return
            }
            if (tvYbrGxValue.getContent().isEmpty()) {
                return
            }
            if (et_dw_mc.getContent().isEmpty()) {
                return
            }
            if (et_lx_fs.getContent().isEmpty()) {
                return
            }
            if (et_ysr.getContent().isEmpty()) {
                return
            }
        }
        tv_next
            .setBackgroundResource(R.drawable.submit_btn_bg)
        tv_next.isEnabled = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Every watched field, household or row, arrives here, so each keystroke re-runs the whole
        // validation.
        check()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    // Copies the household fields, including the computed total and per-person values, into
    // activity.model, then rebuilds peopleList in row order. Clearing the list first keeps removed
    // rows out of the model.
    fun savePeopleInfo() {
        //保存Model数据
        activity.model.jtZz = et_jt_zz.getContent()
        activity.model.yb = et_yb.getContent()
        activity.model.jtDh = et_jt_dh.getContent()
        activity.model.jtRs = et_jt_rs.getContent()
        activity.model.jtYsr = et_jt_ysr.getContent()
        activity.model.sqrJtRjSr = et_rj_ysr.getContent()
        activity.model.jtSrQk = et_jt_sr_qk.getContent()

        activity.model.peopleList.clear()
        (0 until people_ll.childCount).forEach {
            val itemView = people_ll.getChildAt(it)
            val rightsProtectionPeopleModel = RightsProtectionPeopleModel()
            rightsProtectionPeopleModel.xm = itemView.findViewById<EditText>(R.id.et_name).getContent()
            rightsProtectionPeopleModel.nl = itemView.findViewById<EditText>(R.id.et_nl).getContent()
            val tvYbrGxValue = itemView.findViewById<TextView>(R.id.tv_ybr_gx_value)
            // The relation and its code are copied only when a relation is shown, so an unset row
            // keeps the new model's defaults.
            if (tvYbrGxValue.getContent().isNotEmpty()) {
                rightsProtectionPeopleModel.ybrGx = tvYbrGxValue.getContent()
                rightsProtectionPeopleModel.ybrGxCode = tvYbrGxValue.tag.toString()
            }
            rightsProtectionPeopleModel.dwMc = itemView.findViewById<EditText>(R.id.et_dw_mc).getContent()
            rightsProtectionPeopleModel.lxFs = itemView.findViewById<EditText>(R.id.et_lx_fs).getContent()
            rightsProtectionPeopleModel.ysr = itemView.findViewById<EditText>(R.id.et_ysr).getContent()
            activity.model.peopleList.add(rightsProtectionPeopleModel)
        }
    }

    // Restores the page from activity.model. The saved count and income values are set first but
    // then overwritten: each getItemView sets the count to its row number, and loadMoneyCount
    // recomputes both income fields from the rows.
    private fun loadPeopleInfo() {
        //读取之前保存的信息
        activity.changeTitle("家庭成员情况")
        et_jt_zz.setText(activity.model.jtZz)
        et_yb.setText(activity.model.yb)
        et_jt_dh.setText(activity.model.jtDh)
        et_jt_rs.setText(activity.model.jtRs)
        et_jt_ysr.setText(activity.model.jtYsr)
        et_rj_ysr.setText(activity.model.sqrJtRjSr)
        et_jt_sr_qk.setText(activity.model.jtSrQk)
        // With no saved members, one blank row is appended without clearing. Otherwise the
        // existing rows are removed first, so the model's order becomes the row order.
        if (activity.model.peopleList.isEmpty()) {
            people_ll.addView(getItemView(null))
        } else {
            people_ll.removeAllViews()
            activity.model.peopleList.forEach {
                people_ll.addView(getItemView(it))
            }
        }
        loadMoneyCount()
        check()
        // Runs after check, so the button state still reflects the loaded data.
        if (activity.entryType == SubmitRightsProtectionActivity.ONLY_READ) {
            et_jt_zz.isEnabled = false
            et_yb.isEnabled = false
            et_jt_dh.isEnabled = false
            et_jt_rs.isEnabled = false
            et_jt_ysr.isEnabled = false
            et_rj_ysr.isEnabled = false
            et_jt_sr_qk.isEnabled = false
            view_add.isEnabled = false
        }
    }

    // Once the first resume has loaded the page, this stays true for the lifetime of this fragment
    // instance.
    private var loaded = false

    override fun onResume() {
        super.onResume()
        // Filled from the model on the first resume only, so coming back to the app keeps the rows.
        if (!loaded) loadPeopleInfo()
        loaded = true
    }

    override fun onDestroyView() {
        // 保存信息
        if (activity.entryType == SubmitRightsProtectionActivity.SUBMIT) {
            savePeopleInfo()
            activity.saveRightsProtectionInfo()
        }
        super.onDestroyView()
    }
}

/**
 * 防重复点击：间隔 [time] 毫秒内的重复点击无效，Checkable 控件不受限制
 */
private inline fun <T : View> T.throttleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    setOnClickListener {
        // A click runs only when more than time ms have passed since the stored last-click time.
        // With the default 800 and a last click at 500 ms, a click at 1000 is dropped and one at
        // 1400 runs.
        val currentTime: Long = System.currentTimeMillis()
        if (currentTime - getLastClickTime() > time
            || this is Checkable
        ) {
            // The stored time moves only on accepted clicks, so dropped taps do not extend the
            // wait; Checkable views also update it.
            setLastClickTime(currentTime)
            block(this)
        }
    }
}
