/*
 * Collects the first, basic-information step of a rights protection submission and writes it into
 * the model held by the host SubmitRightsProtectionActivity. On start it parses a bundled
 * province/city/area JSON asset on a coroutine into three nested lists that feed a three-level
 * address picker. Text edits and picker or dialog selections all funnel into check(), which
 * enables the next button only when the fields required for the host's basicType are filled.
 * loadBasicInfo fills the views from the model on the first resume, and saveBasicInfo copies them
 * back before moving to the next step and when the view is destroyed in SUBMIT entry.
 */
package com.gartatec.soft.gx.ghy.module.column_rights_protection

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.custom.baselib.network.CustomExceptionHandler
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseFragmentImpl
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.ParameterizedTypeImpl
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.CityParentBean
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.layout_rights_protection_basic.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment is its own TextWatcher, so every edit in a watched field re-runs check().
 */
class RightsProtectionFormBasic : BaseFragmentImpl(), TextWatcher {
    companion object {
        fun newInstance() = RightsProtectionFormBasic()
    }

    override fun emptyClickCallback() {}
    override fun errorClickCallback() {}

    /**
     * The three lists are parallel by index: options2Items[p] holds the cities of province p, and
     * options3Items[p][c] holds the areas of city c in that province.
     */
    private lateinit var options1Items: MutableList<String> // 省
    private lateinit var options2Items: MutableList<MutableList<String>> // 市
    private lateinit var options3Items: MutableList<MutableList<MutableList<String>>> // 区

    //国籍代码列表
    private lateinit var nationCode: Array<String>

    /**
     * Holds the shared model and the basicType and entryType flags. The cast in initData throws if
     * the fragment is hosted by any other activity.
     */
    private lateinit var submitActivity: SubmitRightsProtectionActivity

    override fun getContentRes(): Int {
        return R.layout.layout_rights_protection_basic
    }

    /**
     * The lists are created before initJsonData starts, so the address picker sees empty lists
     * until the background parse has filled them.
     */
    override fun initData() {
        submitActivity = mContext as SubmitRightsProtectionActivity
        nationCode = mContext.resources.getStringArray(R.array.nation_code_list)
        options1Items = ArrayList()
        options2Items = ArrayList()
        options3Items = ArrayList()
        initJsonData()
    }

    override fun init() {
        initTextWatcher()
        initListener()
    }

    /**
     * Shows or hides field groups by basicType, matching the type-specific fields that check()
     * requires. BASIC_TYPE2 also shows the people group and relabels the next button.
     */
    private fun changeLayout() {
        when (submitActivity.basicType) {
            SubmitRightsProtectionActivity.BASIC_TYPE2 -> {
                gz_dw_group.visibility = View.GONE
                zsd_group.visibility = View.GONE
                sqr_ypj_sr_group.visibility = View.GONE
                sqr_jt_ypj_sr_group.visibility = View.GONE
                people_group.visibility = View.VISIBLE
                tv_next.text = "下一步（1/4）"
            }
            SubmitRightsProtectionActivity.BASIC_TYPE1 -> {
                sqr_ypj_sr_group.visibility = View.GONE
                sqr_jt_ypj_sr_group.visibility = View.GONE
            }
            else -> {
                sqr_ypj_sr_group.visibility = View.VISIBLE
                sqr_jt_ypj_sr_group.visibility = View.VISIBLE
                gz_dw_group.visibility = View.VISIBLE
                zsd_group.visibility = View.VISIBLE
            }
        }
    }

    //验证基本信息是否输入完毕
    fun check() {
        // The button is disabled first, so any early return below leaves it disabled. Only a pass
        // through every test re-enables it.
        tv_next.setBackgroundResource(R.drawable.submit_btn_unenable)
        tv_next.isEnabled = false
        if (et_name.getContent().isEmpty())
            return
        if (et_sf_zh.getContent().isEmpty())
            return
        if (tv_xb_value.getContent().isEmpty())
            return
        if (tv_cs_ny_value.getContent().isEmpty())
            return
        if (tv_mz_value.getContent().isEmpty())
            return
        if (et_lx_dh.getContent().isEmpty())
            return
        if (tv_hjd_value.getContent().isEmpty())
            return
        if (et_zy.getContent().isEmpty())
            return
        // Beyond the eight common fields, BASIC_TYPE2 needs only tv_yg_sdz_value and BASIC_TYPE1
        // adds et_gz_dw and et_zsd. Every other type also needs both income fields.
        when (submitActivity.basicType) {
            SubmitRightsProtectionActivity.BASIC_TYPE2 -> {
                if (tv_yg_sdz_value.getContent().isEmpty())
                    return
            }
            SubmitRightsProtectionActivity.BASIC_TYPE1 -> {
                if (et_gz_dw.getContent().isEmpty())
                    return
                if (et_zsd.getContent().isEmpty())
                    return
                if (tv_yg_sdz_value.getContent().isEmpty())
                    return
            }
            else -> {
                if (et_gz_dw.getContent().isEmpty())
                    return
                if (et_zsd.getContent().isEmpty())
                    return
                if (tv_yg_sdz_value.getContent().isEmpty())
                    return
                if (et_sqr_ypj_sr.getContent().isEmpty())
                    return
                if (et_sqr_jt_ypj_sr.getContent().isEmpty())
                    return
            }
        }
        tv_next.setBackgroundResource(R.drawable.submit_btn_bg)
        tv_next.isEnabled = true
    }

    /**
     * Validation runs on every keystroke in a watched field, including the setText calls made by
     * loadBasicInfo.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        check()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    //初始化输入框监听
    private fun initTextWatcher() {
        // Only EditTexts are watched. The picked TextViews (gender, birth date, ethnicity,
        // addresses) call check() themselves after a selection.
        et_name.addTextChangedListener(this)
        et_sf_zh.addTextChangedListener(this)
        et_lx_dh.addTextChangedListener(this)
        et_zy.addTextChangedListener(this)
        et_gz_dw.addTextChangedListener(this)
        et_zsd.addTextChangedListener(this)
        et_sqr_ypj_sr.addTextChangedListener(this)
        et_sqr_jt_ypj_sr.addTextChangedListener(this)
    }

    //初始化按钮监听，800毫秒内的重复点击不处理
    private fun initListener() {
        // The last click time is stored per view, so each button is throttled on its own. A view
        // that is Checkable skips the 800 ms test.
        tv_xb_value.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                showSingleDialog(R.array.sexArray){
                    index:Int,value:CharSequence->
                    tv_xb_value.text=value
                    check()
                }
            }
        }
        tv_cs_ny_value.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                showTimePicker()
            }
        }
        tv_mz_value.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                // The selected index is used directly into nationCode, so R.array.nation_list and
                // R.array.nation_code_list must hold the same entries in the same order.
                showSingleDialog(R.array.nation_list){
                        index:Int,value:CharSequence->
                    tv_mz_value.text=value
                    check()
                    //获取国籍对应的代码
                    tv_mz_value.tag=nationCode[index]
                }
            }
        }

        //户籍地址点击
        tv_hjd_value.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                // Type 1 writes the chosen address to the household field; any other value writes
                // it to tv_yg_sdz_value.
                showPicker(1)
                check()
            }
        }
        //用工所在地点击
        tv_yg_sdz_value.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                showPicker(2)
                check()
            }
        }

        //下一步点击
        tv_next.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Basic info is saved into the model before the next fragment is added. BASIC_TYPE2
            // continues to the people form, and every other type goes to the case introduction.
            if (currentTimeMillis - it.getLastClickTime() > 800L || it is Checkable) {
                it.setLastClickTime(currentTimeMillis)
                saveBasicInfo()
                if (submitActivity.basicType == SubmitRightsProtectionActivity.BASIC_TYPE2) {
                    submitActivity.addFg(RightsProtectionFormPeople())
                } else {
                    submitActivity.addFg(RightsProtectionFormCaseIntroduction())
                }
            }
        }
    }

    //展示地址选择器
    fun showPicker(type: Int) {
        // The parse may still be running. An empty province list means no data yet, so a toast is
        // shown instead of an empty picker.
        if (options1Items.size == 0) {
            toastNormal("正在初始化数据")
            return
        }

        val pvOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
            val tx = options1Items[options1] + options2Items[options1][option2] + options3Items[options1][option2][options3]
            if (1 == type)
                tv_hjd_value.text = tx
            else
                tv_yg_sdz_value.text = tx
            check()
        })
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.theme_color))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(mContext, R.color.theme_color))//取消按钮文字颜色
            .setSubmitText("确定")
            .setCancelText("取消")
            .setSubCalSize(15)
            .setTitleSize(17)
            .setOutSideCancelable(true)//点击外部dismiss
            .isRestoreItem(true)//切换后是否记住上次选项
            .build<String>()

        // The three lists must be passed in province, city, area order so the picker can walk the
        // nested indexes.
        pvOptions.setPicker(options1Items, options2Items, options3Items)//添加数据源
        pvOptions.show()
    }

    //解析地址数据
    private fun initJsonData(): Job {
        //新启动一个协程，并获取Job信息
        return launch(CustomExceptionHandler {

        }) {
            // Parsing runs on the io context to keep it off the main thread. The handler passed to
            // launch is empty, so a failure leaves the lists empty or partly filled, and
            // showPicker will keep toasting if nothing was added.
            withContext(io) {
                val parseData = parseJsonData(getJson())

                // Each province appends exactly one entry to all three lists, which keeps index p
                // aligned across options1Items, options2Items and options3Items.
                for (item in parseData) { // 省
                    options1Items.add(item.name)
                    val cityList = ArrayList<String>() // 添加城市
                    val districtList = ArrayList<MutableList<String>>() // 该城市的所有地区列表

                    for (cityItem in item.city) {
                        cityList.add(cityItem.name)

                        val cityAreaList =
                            ArrayList<String>()//该城市对应地区所有数据
                        cityAreaList.addAll(cityItem.area)
                        districtList.add(cityAreaList)
                    }

                    /**
                     * 添加城市数据
                     */
                    options2Items.add(cityList)
                    /**
                     * 添加地区数据
                     */
                    options3Items.add(districtList)
                }
            }
        }
    }

    /**
     * Reads the whole province.json asset as UTF-8. The use block closes the reader even if
     * reading throws.
     */
    fun getJson(): String {
        //将json数据变成字符串
        val stream = mContext.assets.open("province.json")
        return stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    //选择生日
    fun showTimePicker() {
        //时间选择器
        val pvTime = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->//选中事件回调
            tv_cs_ny_value.text = MyUtils.formatDate(date, "yyyy-MM-dd")
            // The date is shown as yyyy-MM-dd. saveBasicInfo strips the dashes before storing it.
            check()
        })
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.theme_color))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(mContext, R.color.theme_color))//取消按钮文字颜色
            .build()
        pvTime.show()
    }

    //保存基本信息
    fun saveBasicInfo() {
        // Gender, birth date and ethnicity are only overwritten when their views hold text, so an
        // empty view does not clear a value already in the model. The other fields are copied as
        // they are, even when empty.
        submitActivity.model.apply {
            sqr = et_name.getContent()
            sfZh = et_sf_zh.getContent()
            if (tv_xb_value.getContent().isNotEmpty()) {
                xb = tv_xb_value.getContent()
            }

            if (tv_cs_ny_value.getContent().isNotEmpty()) {
                // For example, "1990-05-12" is stored as "19900512".
                csNy = tv_cs_ny_value.text.toString().replace("-", "")
            }
            if (tv_mz_value.getContent().isNotEmpty()) {
                mz = tv_mz_value.getContent()
                // The code saved here comes from the tag set in the ethnicity dialog callback or
                // restored by loadBasicInfo.
                mzCode = tv_mz_value.tag.toString()
            }
            lxDh = et_lx_dh.getContent()
            hjd = tv_hjd_value.getContent()
            zy = et_zy.getContent()
            gzDw = et_gz_dw.getContent()
            zsd = et_zsd.getContent()
            ygSzd = tv_yg_sdz_value.getContent()
            sqrYpjSr = et_sqr_ypj_sr.getContent()
            // The household income field is copied only for BASIC_TYPE3, the only type whose
            // layout shows it. Other types keep whatever the model already held.
            if (submitActivity.basicType == SubmitRightsProtectionActivity.BASIC_TYPE3)
                sqrJtRjSr = et_sqr_jt_ypj_sr.getContent()
        }
    }

    //加载保存的基本信息
    fun loadBasicInfo() {
        // The layout is set up before the fields are filled, so visibility matches basicType
        // before check() runs.
        submitActivity.changeTitle("基本信息")

        changeLayout()
        et_name.setText(submitActivity.model.sqr)
        et_sf_zh.setText(submitActivity.model.sfZh)
        tv_xb_value.setText(submitActivity.model.xb)
        // This reverses the save format, so "19900512" displays as "1990-05-12". A string that
        // cannot be parsed throws a ParseException.
        if (submitActivity.model.csNy.isNotEmpty()) {
            val formatter = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            val date: Date? = formatter.parse(submitActivity.model.csNy)
            date?.let {
                val displayFormat =
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                tv_cs_ny_value.text = displayFormat.format(it)
            }
        }

        // The ethnicity code is restored into the tag together with the name, so a later save
        // without a new selection still writes the code.
        if (submitActivity.model.mz.isNotEmpty()) {
            tv_mz_value.text = submitActivity.model.mz
            tv_mz_value.tag=submitActivity.model.mzCode
        }
        et_lx_dh.setText(submitActivity.model.lxDh)
        tv_hjd_value.setText(submitActivity.model.hjd)
        et_zy.setText(submitActivity.model.zy)
        et_gz_dw.setText(submitActivity.model.gzDw)
        et_zsd.setText(submitActivity.model.zsd)
        tv_yg_sdz_value.setText(submitActivity.model.ygSzd)
        et_sqr_ypj_sr.setText(submitActivity.model.sqrYpjSr)
        et_sqr_jt_ypj_sr.setText(submitActivity.model.sqrJtRjSr)

        // check() is called explicitly because the picked TextViews are not watched. Without it, a
        // model that was already complete could leave the button disabled.
        check()

        //此入口下，所有内容无法进行修改
        if (submitActivity.entryType == SubmitRightsProtectionActivity.ONLY_READ){
            // In ONLY_READ entry, every input and picker view is disabled. The next button stays
            // usable so the user can step through the form.
            et_name.isEnabled=false
            et_sf_zh.isEnabled=false
            tv_xb_value.isEnabled=false
            tv_cs_ny_value.isEnabled=false
            tv_mz_value.isEnabled=false
            et_lx_dh.isEnabled=false
            tv_hjd_value.isEnabled=false
            et_zy.isEnabled=false
            et_gz_dw.isEnabled=false
            et_zsd.isEnabled=false
            tv_yg_sdz_value.isEnabled=false
            et_sqr_ypj_sr.isEnabled=false
            et_sqr_jt_ypj_sr.isEnabled=false
        }

        val userInfo = App.instance.myUserInfo

        // When the logged-in user has member info, the name and ID number from that profile
        // replace the values just loaded from the model and are locked. This applies in every
        // entry type.
        if ( userInfo?.memberInfo != null ){
            et_name.isEnabled=false
            et_sf_zh.isEnabled=false
            et_name.setText( App.instance.myUserInfo?.memberInfo?.name )
            et_sf_zh.setText(App.instance.myUserInfo?.memberInfo?.idCard)
        }
    }

    override fun onDestroyView() {
        // Only SUBMIT entry saves the form and calls saveRightsProtectionInfo on teardown. In
        // read-only entry the model is left untouched.
        if (submitActivity.entryType == SubmitRightsProtectionActivity.SUBMIT) {
            saveBasicInfo()
            submitActivity.saveRightsProtectionInfo()
        }
        super.onDestroyView()
    }

    /**
     * Starts false for each fragment instance, so a newly created fragment reloads from the model
     * on its first onResume.
     */
    private var loaded = false

    override fun onResume() {
        super.onResume()
        // The form is filled from the model on its first resume, so returning from a later step
        // (a new fragment) shows what was saved there, and coming back to the app keeps the typing.
        if (!loaded) loadBasicInfo()
        loaded = true
    }

    //解析json
    fun parseJsonData(jsonContent: String): ArrayList<CityParentBean> {
        // Gson builds the list through ParameterizedTypeImpl wrapping CityParentBean. The result
        // is returned cast to ArrayList.
        val list: List<CityParentBean> =
            Gson().fromJson(jsonContent, ParameterizedTypeImpl(CityParentBean::class.java))
        return list as ArrayList<CityParentBean>
    }
}
