/*
 * Shows one year of assistance payments grouped by month, with a year-only picker choosing the
 * year to fetch. initData must run before initLazy, because initLazy and getData read the date
 * format, picker, year and adapter that initData creates. Every reload path ends in getData:
 * picking a year, tapping the empty or error view, or refreshing. getData fetches the chosen year
 * on the io context and replaces the list.
 */
package com.gartatec.soft.gx.ghy.module.column_difficulty

import android.annotation.SuppressLint
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseListActivity
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.network.Api
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DifficultyActivity : BaseListActivity() {

    /**
     * Replaced by a new list on each successful load, so it stops being the list the adapter was
     * built with; the adapter gets the new one through setList.
     */
    private lateinit var dataList: MutableList<DifficultyListModel>
    private lateinit var difficultyListAdapter: DifficultyListAdapter

    private lateinit var sdf: SimpleDateFormat
    /**
     * Year sent to getDifficultyListData. It starts as the current year and changes only when a
     * year is picked.
     */
    private lateinit var year: String

    private lateinit var timePickerView: TimePickerView

    override fun initLazy() {
        setTitle("困难帮扶")
        val view_month = findViewById<View>(R.id.view_month)

        // 防止重复点击：800毫秒内只响应一次
        view_month.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views skip the throttle. Example: taps at 1000 ms and 1500 ms differ by
            // 500, which is not over 800, so the second tap is ignored and lastClickTime stays at
            // 1000.
            if (currentTimeMillis - view_month.lastClickTime > 800 || view_month is Checkable) {
                view_month.lastClickTime = currentTimeMillis
                timePickerView.show()
            }
        }

        val base_rv = findViewById<RecyclerView>(R.id.base_rv)
        base_rv.adapter = difficultyListAdapter

        getData()
    }

    @SuppressLint("SetTextI18n")
    private fun initTimePicker() {
        val startDate = Calendar.getInstance()
        // Calls set(year, month, date) with a zero-based month, so the earliest selectable point
        // is the first day of 1910.
        startDate[1910, 0] = 1
        timePickerView =
            TimePickerBuilder(this) { date, _ ->
                val tv_year = findViewById<TextView>(R.id.tv_year)
                tv_year.text = sdf.format(date) + "年"
                // Set before getData so the request carries the picked year, not the previous one.
                year = sdf.format(date)
                showCustomLoading()
                getData()
            }
                .setType(booleanArrayOf(true, false, false, false, false, false))// 只显示年份
                .setTitleSize(16)
                .setSubmitColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.theme_color
                    )
                ) //确定按钮文字颜色
                .setCancelColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.theme_color
                    )
                ) //取消按钮文字颜色
                .setDate(Calendar.getInstance()) // 默认选中当前时间
                .setRangDate(startDate, Calendar.getInstance()) // 设置可选时间段
                .setLabel("年", "月", "日", "时", "分", "秒") // 单位换成中文
                .isCenterLabel(false)
                .isDialog(true) // 以对话框样式显示
                .build()
    }

    override fun initData() {
        showCustomLoading()
        sdf = SimpleDateFormat("yyyy", Locale.CHINA)
        initTimePicker()
        val calendar = Calendar.getInstance()
        year = sdf.format(calendar.time)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        tv_year.text = "${year}年"

        dataList = mutableListOf()
        difficultyListAdapter = DifficultyListAdapter(dataList)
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
     * Unlike the empty and error callbacks, this shows no loading overlay before reloading.
     */
    override fun refresh() {
        getData()
    }

    /**
     * Empty, so only getData fills the list, and it always replaces it whole.
     */
    override fun loadMore() {}

    /**
     * On an exception the handler passes the current, unchanged dataList to error. A null data
     * field becomes an empty list, so success never receives null.
     */
    private fun getData(): Job = launch(CustomExceptionHandler {
        error(dataList)
    }) {
        dataList = withContext(io) {
            HttpRepository
                .getApiService(Api::class.java)
                .getDifficultyListData(
                    year
                )
        }.data ?: mutableListOf()
        difficultyListAdapter.setList(dataList)
        success(dataList)
    }

    override fun getTopRes(): Int {
        return R.layout.layout_difficulty_top
    }

}
