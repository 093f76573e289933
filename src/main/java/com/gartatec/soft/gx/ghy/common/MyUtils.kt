/*
 * Shared helpers: coroutine wrappers that call `Api` endpoints through `HttpRepository` on the IO
 * dispatcher and report back through callbacks, a lookup from weather text to mipmap icons,
 * tab-indicator setup for `DslTabLayout` with `ViewPager` or `ViewPager2`, `XPopup` confirm
 * dialogs, and small converters for dates, URLs, JSON bodies and HTML. Every network helper
 * launches in the caller's scope with a `CustomExceptionHandler` that forwards `it.msg` to the
 * error callback. So a failed call skips the success callback and reports only its message. The
 * weather map is filled once in the object's `init` block, before any lookup can run.
 */
package com.gartatec.soft.gx.ghy.common

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.network.Api
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * 我的工具类
 */
object MyUtils {

    /**
     * 获取验证码
     * @param scope 协程作用域
     * @param mobile 手机号
     * @param type 类型
     */
    fun getMobileCode(
        scope: CoroutineScope,
        mobile: String,
        type: Int,
        success: () -> Unit,
        error: (String) -> Unit
    ) {
        // The success callback runs only when the request returns without throwing; any exception
        // from the call goes to the handler and ends in `error`.
        scope.launch(CustomExceptionHandler(onError = {
            error(it.msg)
        })) {
            // The response is dropped, because only completion matters here.
            withContext(Dispatchers.IO) { HttpRepository.getApiService(Api::class.java).getMobileCode(mobile, type) }
            success()
        }
    }
    fun updateUserInfo(
        scope: CoroutineScope,
        key: String,
        value: String,
        successCall: (String, String) -> Unit,
        error: (String) -> Unit
    ) {
        scope.launch(CustomExceptionHandler(onError = {
            error(it.msg)
        })) {
            // The body holds exactly one field, so each call updates one user attribute.
            val hashMap = hashMapOf<String, String>().apply {
                put(key, value)
            }
            val response = withContext(Dispatchers.IO) { HttpRepository.getApiService(Api::class.java).updateUserInfo(hashMap) }
            // The server message goes back together with the value that was sent, so the caller
            // can show the new value without reading it from the response.
            successCall.invoke(response.msg,value)
        }
    }

    /**
     * Maps weather text to a mipmap resource name, and several texts share one icon. For example,
     * `阵雨`, `雷阵雨` and `雷阵雨并伴有冰雹` all map to `weather03`.
     */
    private val map = HashMap<String,String>()

    init {
        map["晴"] = "weather00"
        map["多云"] = "weather01"
        map["阴"] = "weather02"
        map["阵雨"] = "weather03"
        map["雷阵雨"] = "weather03"
        map["雷阵雨并伴有冰雹"] = "weather03"
        map["雨夹雪"] = "weather06"
        map["小雨"] = "weather07"
        map["中雨"] = "weather08"
        map["大雨"] = "weather09"
        map["暴雨"] = "weather10"
        map["大暴雨"] = "weather11"
        map["特大暴雨"] = "weather11"
        map["阵雪"] = "weather15"
        map["小雪"] = "weather14"
        map["中雪"] = "weather15"
        map["大雪"] = "weather16"
        map["暴雪"] = "weather17"
        map["雾"] = "weather18"
        map["冻雨"] = "weather19"
        map["沙尘暴"] = "weather20"
        map["小雨-中雨"] = "weather08"
        map["中雨-大雨"] = "weather09"
        map["大雨-暴雨"] = "weather10"
        map["暴雨-大暴雨"] = "weather11"
        map["大暴雨-特大暴雨"] = "weather11"
        map["小雪-中雪"] = "weather14"
        map["中雪-大雪"] = "weather15"
        map["大雪-暴雪"] = "weather16"
        map["浮尘"] = "weather20"
        map["扬沙"] = "weather20"
        map["强沙尘暴"] = "weather20"
        map["飑"] = "weather55"
        map["龙卷风"] = "weather33"
        map["弱高吹雪"] = "weather19"
        map["轻雾"] = "weather53"
        map["霾"] = "weather53"


    }

    /**
     * Walks the keys and matches only on exact equality, so range texts such as `小雨-中雨` must match
     * their own entries exactly. For unknown text the result is 0, the same value `getIdentifier`
     * gives for a missing resource, so 0 means "no icon" in both cases.
     */
    fun  getWeatherIcon(context: Context, weather: String) : Int{

        for (key in map.keys) {
            if (key == weather) {
                return getIdByName(context,map[key])
            }
        }

        return 0
    }

    /**
     * Looks the name up among mipmap resources of this package and returns 0 when none is found.
     */
    fun  getIdByName(context: Context, name: String?): Int {
        return context.resources.getIdentifier(name, "mipmap", context.packageName)
    }


    /**
     * 点赞收藏
     */
    fun doIfmZanOrCollect(
        scope: CoroutineScope,
        id: String,
        type: Int,
        success: (Int,String) -> Unit,
        error: (String) -> Unit
    ) {
        scope.launch(CustomExceptionHandler(onError = {
            error(it.msg)
        })) {
            val response = withContext(Dispatchers.IO) { HttpRepository.getApiService(Api::class.java).doIfmZan(id, type) }
            // Both the code and the message are passed on, so the caller decides the new like or
            // collect state.
            success(response.code, response.msg)
        }
    }

    /**
     * 评论点赞
     */
    fun doCommentZan(
        scope: CoroutineScope,
        id: String,
        type: Int,
        success: (Int,String) -> Unit,
        error: (String) -> Unit
    ) {
        scope.launch(CustomExceptionHandler(onError = {
            error(it.msg)
        })) {
            val response = withContext(Dispatchers.IO) { HttpRepository.getApiService(Api::class.java).doCommentZan(id, type) }
            // Same flow as `doIfmZanOrCollect`, but sent to the comment-like endpoint.
            success(response.code, response.msg)
        }
    }


    /**
     * 格式化date返回String
     * @param date Date
     * @param format 格式
     */
    fun formatDate(date: Date, format: String): String {
        // A new `SimpleDateFormat` is built on each call, so the pattern can differ per call. With
        // `Locale.CHINA`, `"yyyy-MM-dd"` gives text such as `2020-01-31`.
        return SimpleDateFormat(format, Locale.CHINA).format(date)
    }

    /**
     * 拼接h5的url
     */
    fun getH5Url(url: String): String {
        // Plain concatenation, so any separator between the domain and the path must come from one
        // side or the other.
        return App.instance.getH5DoMainUrl() + url
    }
    /**
     * Same joining as `getH5Url`, but against the PHP domain.
     */
    fun getPHPUrl(url: String): String {
        return App.instance.getPHPDoMainUrl() + url
    }


    /**
     * 初始化滚动指示器
     * @param indicator 指示器
     * @param vp vp
     * @param titles titles
     */
    fun setScrollIndicator(
        context: Context,
        indicator: DslTabLayout,
        vp: ViewPager2,
        titles: Array<String>,
        isEquWidth: Boolean = true
    ) {
        //循环设置title
        for ((index, title) in titles.withIndex()) {
            // The index is passed so that only the first tab starts in the selected color.
            indicator.addView(getTabView(context, title, index))
        }
        //配置指示器
        indicator.apply {
            setItemIsEquWidth(isEquWidth)
            configTabLayoutConfig {
                // Tabs scale between 0.95 and 1.05, with a gradient as selection moves.
                setTabMaxScale(1.05F)
                setTabMinScale(0.95F)
                setTabEnableGradientScale(true)
                setTabSelectColor(Color.parseColor("#E50D0D"))
                setTabDeselectColor(Color.parseColor("#999999"))
                // Only a user tap on a different tab moves the pager, and it jumps without smooth
                // scrolling. `selectList.first()` is the newly selected index.
                setOnSelectIndexChange { _, selectList, reselect, fromUser ->
                    if (fromUser && !reselect) {
                        vp.setCurrentItem(selectList.first(), false)
                    }
                }
                indicator.tabIndicator.run {
                    setIndicatorWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    setIndicatorHeight(2 * dpi)
                    setIndicatorDrawable(getDrawable(R.drawable.indicator_bottom_line))
                    setIndicatorStyle(18)
                }
            }
        }

        //托管Viewpager与DslTabLayout
        ViewPager2Delegate.install(vp, indicator)
    }

    /**
     * 获取TabItem
     * @param context 上下文
     * @param content 内容
     * @param pos 位置
     */
    private fun getTabView(context: Context, content: String, pos: Int): View {
        // Inflating with a null root drops the layout params of the XML root. The cast fails
        // unless `layout_column_tab`'s root is a `TextView`.
        val tab = LayoutInflater.from(context).inflate(R.layout.layout_column_tab, null) as TextView
        return tab.apply {
            textSize = 15F
            text = content
            // The starting colors match the select and deselect colors set by the callers, so the
            // first frame agrees with the later selection state.
            setTextColor(Color.parseColor(if (pos == 0) "#E50D0D" else "#999999"))
        }
    }

    /**
     * 投稿指示器样式
     * @param indicator 指示器
     * @param vp ViewPager2
     * @param titles titles
     */
    fun initContributionIndicator(
        context: Context,
        indicator: DslTabLayout,
        vp: ViewPager2,
        titles: Array<String>
    ) {
        //循环设置title
        for ((index, title) in titles.withIndex()) {
            indicator.addView(getTabView(context, title, index))
        }
        //配置指示器
        indicator.apply {
            // Min and max scale both at 1 turn scaling off, and selection is shown by bold text
            // and color instead.
            setItemIsEquWidth(true)
            configTabLayoutConfig {
                setTabMaxScale(1F)
                setTabMinScale(1F)
                setTabEnableTextBold(true)
                setTabSelectColor(Color.parseColor("#FD4E4E"))
                setTabDeselectColor(Color.parseColor("#999999"))
                setOnSelectIndexChange { _, selectList, reselect, fromUser ->
                    if (fromUser && !reselect) {
                        vp.setCurrentItem(selectList.first(), false)
                    }
                }
                indicator.tabIndicator.run {
                    setIndicatorWidth(15 * dpi)
                    setIndicatorHeight(15 * dpi)
                    // The negative Y offset lifts the 15×15 indicator drawable upward.
                    setIndicatorYOffset(-4 * dpi)
                    setIndicatorDrawable(getDrawable(R.drawable.solicatation_indicator_new))
                    setIndicatorStyle(18)
                }
            }
        }
    }
    /**
     * 投稿指示器样式
     * @param indicator 指示器
     * @param vp ViewPager
     * @param titles titles
     */
    fun initContributionIndicator(
        context: Context,
        indicator: DslTabLayout,
        vp: ViewPager,
        titles: Array<String>
    ) {
        //循环设置title
        for ((index, title) in titles.withIndex()) {
            // Same setup as the `ViewPager2` overload; only the pager type differs, so styling
            // changes belong in both.
            indicator.addView(getTabView(context, title, index))
        }
        //配置指示器
        indicator.apply {
            setItemIsEquWidth(true)
            configTabLayoutConfig {
                setTabMaxScale(1F)
                setTabMinScale(1F)
                setTabEnableTextBold(true)
                setTabSelectColor(Color.parseColor("#FD4E4E"))
                setTabDeselectColor(Color.parseColor("#999999"))
                setOnSelectIndexChange { _, selectList, reselect, fromUser ->
                    if (fromUser && !reselect) {
                        vp.setCurrentItem(selectList.first(), false)
                    }
                }
                indicator.tabIndicator.run {
                    setIndicatorWidth(15 * dpi)
                    setIndicatorHeight(15 * dpi)
                    setIndicatorYOffset(-4 * dpi)
                    setIndicatorDrawable(getDrawable(R.drawable.solicatation_indicator_new))
                    setIndicatorStyle(18)
                }
            }
        }
    }

    /**
     * 弹出对话框
     * @param context 上下文
     * @param title title
     * @param content content
     */
    fun showHintDialog(
        context: Context,
        title: String,
        content: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        // The arguments are the cancel text, the confirm text, no preset listeners and
        // `isHideCancel = false`, so both buttons show. The result is cast because `show()`
        // returns the general popup type.
        val popView = XPopup.Builder(context).asConfirm(
            title, content,
            "取消", "确定", null, null,
            false
        )
            .show() as ConfirmPopupView
        // The listener is attached after `show()`. On confirm the popup dismisses first and
        // `confirmCallBack` runs only after dismissal finishes. The cancel lambda does nothing.
        popView.setListener({
            popView.dismissWith {
                confirmCallBack()
            }

        }) {

        }
        // Returned so the caller can keep a reference, for example to dismiss it later.
        return popView
    }


    /**
     * 弹出对话框
     * @param context 上下文
     * @param title title
     * @param content content
     */
    fun getHintDialogForce(
        context: Context,
        title: String,
        content: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        // Back press and outside touch do not close this popup, and `isHideCancel = true` removes
        // the cancel button, so confirm is the only way out.
        val popView = XPopup.Builder(context).dismissOnBackPressed(false)//按返回键是否关闭弹窗
            .dismissOnTouchOutside(false).asConfirm(
                title, content,
                "取消", "确定", null, null,true
            )
            .show() as ConfirmPopupView
        // As in `showHintDialog`, the callback waits until the dismiss animation ends.
        popView.setListener({
            popView.dismissWith {
                confirmCallBack()
            }

        }) {

        }
        return popView
    }

    /**
     * Copies each entry into a `JSONObject`, so `{"a"=1}` becomes the body `{"a":1}`. On Android,
     * `put` with a null value removes the key, so null entries are left out.
     */
    fun getParam(array: HashMap<String, *>): RequestBody {
        val keys: Set<String> = array.keys
        val jsonObject = JSONObject()
        for (key in keys) {
            jsonObject.put(key,array[key])
        }
        // The `MediaType`-first `create` form sends the JSON text with a UTF-8 JSON content type.
        return RequestBody.create(
            MediaType.parse("application/json; charset=UTF-8"),
            jsonObject.toString()
        )
    }



    //简单处理（将字符串包含的带标签转换为正常文本并展示）
    fun getHtmlText(text: String) : Spanned{
        // From API 24 (`N`) the mode-taking overload is used with legacy spacing; older versions
        // only have the single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

}
