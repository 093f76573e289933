/*
 * Abstract activity base that places a subclass's content layout inside a shared screen. That
 * screen has a title bar, optional top and bottom areas, a loading, empty and error layer, and a
 * loading dialog. onCreate sets the shared layout, then initialize inflates the subclass's pieces
 * and wires up the title and state views, and the subclass's initData and then init run after
 * that. The class also offers helpers for toasts, popups, finishing refreshes, fragments and
 * starting activities. Coroutines launched on its own MainScope are cancelled in onDestroy, and
 * every resource lookup is forced onto a default configuration.
 */
package com.custom.baselib.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.custom.baselib.R
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.weight.LoadingDialog
import com.custom.baselib.weight.LoadingLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_base.*
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * @Description: 基类
 */

abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Inflated into frame_container as the main content; unlike the top and bottom layouts it has
     * no zero check, so it must be a real layout id.
     */
    protected abstract fun getContentRes(): Int

    /**
     * Return 0 to add no top layout; any other value is inflated into top_container.
     */
    protected abstract fun getTopRes(): Int

    /**
     * Same rule as getTopRes, applied to bottom_container.
     */
    protected abstract fun getBottomRes(): Int

    /**
     * Runs after initialize, so the views and the loading dialog already exist; init runs right
     * after it.
     */
    protected abstract fun initData()

    protected abstract fun init()

    /**
     * Invoked when the error view of the loading layer is tapped; emptyClickCallback does the same
     * for the empty view.
     */
    protected abstract fun errorClickCallback()

    protected abstract fun emptyClickCallback()

    /**
     * Created in initialize, so showLoading or hideLoading before onCreate would throw;
     * setLoadingText may swap in a new dialog.
     */
    private lateinit var loadingDialog: LoadingDialog

    private var loadingLayout: LoadingLayout? = null

    /**
     * Set to this in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var mContext: Context

    /**
     * Points to a title bar view only after initialize; until then it is null, as are tvSave and
     * ivClose.
     */
    protected var ivRight: ImageView? = null

    protected var tvSave: TextView? = null

    protected var ivClose: ImageView? = null

    /**
     * Dispatcher shortcut for switching context inside coroutines started on this scope; main is
     * the matching one for the UI thread.
     */
    val io: CoroutineDispatcher = Dispatchers.IO

    val main: MainCoroutineDispatcher = Dispatchers.Main

    //是否显示返回按钮
    protected abstract fun isShowBack(): Boolean

    /**
     * Default action for title_iv_back; override it to act before leaving or to stay on the
     * screen.
     */
    protected open fun backClick() {
        finish()
    }

    private var emptyView: View? = null

    /**
     * setContentView must come before initialize, because the synthetic references such as
     * frame_container are resolved against activity_base.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        mContext = this
        initialize()
        initData()
        init()
    }

    private fun initialize() {
        val content =
            layoutInflater.inflate(getContentRes(), frame_container, false)
        frame_container.addView(content)
        loadingLayout = loading_layout
        // Hides the loading layer at start, so content shows until a subclass calls
        // showCustomLoading.
        hideCustomLoading()
        loadingLayout?.setEmptyClickListener { emptyClickCallback() }
        loadingLayout?.setErrorClickListener { errorClickCallback() }
        if (!isShowBack()) {
            title_iv_back.visibility = View.GONE
        }
        title_iv_back.setOnClickListener {
            backClick()
        }
        loadingDialog = CommonUtils.getLoadingDialog(mContext, "正在加载..")
        // setStatusBarIconDark assigns systemUiVisibility outright instead of adding flags, so on
        // API 23 and up it replaces the flags set just before; swapping these two calls changes
        // the final status bar flags.
        setTranslucentStatus()
        setStatusBarIconDark()

        //设置头部布局，默认隐藏，需要添加布局时，重写 getTopRes 方法
         tvSave = tv_save

        if (getTopRes() != 0) {
            top_container.addView(
                layoutInflater.inflate(
                    getTopRes(),
                    top_container,
                    false
                )
            )
        }

        //设置底部布局，默认隐藏，需要添加布局时，重写 getBottomRes 方法
        if (getBottomRes() != 0) {
            bottom_container.addView(
                layoutInflater.inflate(
                    getBottomRes(),
                    bottom_container,
                    false
                )
            )
        }
        ivRight = title_iv_right
        ivClose = title_iv_close
    }


    //显示loading
    protected fun showCustomLoading() {
        loadingLayout?.showLoading()
    }

    //关闭loading
    fun hideCustomLoading() {
        loadingLayout?.hideLoading()
    }

    //显示空布局
    protected fun showCustomEmpty() {
        loadingLayout?.showEmpty()
    }

    //显示错误布局
    protected fun showCustomError() {
        loadingLayout?.showError()
    }

    /**
     * Hides the loading layer, then shows the error view only when nothing has loaded; with a list
     * of, say, three items, the error view stays hidden and the earlier results remain visible.
     */
    protected fun showCustomError(list: MutableList<*>) {
        hideCustomLoading()
        if (list.isEmpty()) {
            loadingLayout?.showError()
        }
    }

    //关闭空布局及错误布局
    protected fun hideEmptyOrError() {
        loadingLayout?.hideErrorOrEmpty()
    }

    //设置标题是否可见，默认显示
    protected fun setTitleVisible(isVisible: Boolean) {
        app_bar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    //设置标题阴影高度
    protected fun setTitleElevation(value: Float) {
        app_bar.elevation = value
    }

    //设置标题背景
    protected fun setTitleBackground(resId: Int) {
        title_cl.setBackgroundResource(resId)
    }

    //设置标题背景
    protected fun setTitleBackground(color: String) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading hash.
        title_cl.setBackgroundColor(Color.parseColor(color))
    }

    //显示Loading
    fun showLoading() {
        // The isShowing checks turn repeated show or hide calls into no-ops.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    //隐藏Loading
    fun hideLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    //设置Loading文字
    fun setLoadingText(msg: String) {
        // While the dialog is on screen the new text is ignored; otherwise a fresh dialog is built
        // from the existing builder with the new message and replaces the field.
        if (!loadingDialog.isShowing) {
            loadingDialog = loadingDialog.builder.setMessage(msg).create()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope this class delegates to, stopping every coroutine launched on it
        // so none outlive the activity.
        cancel()
    }

    //设置状态栏为透明
    private fun setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // These layout flags let the content draw under the status bar, which the transparent
            // status bar colour below then shows through.
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            //其他版本
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    //设置状态栏字体为黑色
    protected fun setStatusBarIconDark() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            //其他版本
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_VISIBLE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.statusBarColor = Color.parseColor("#80000000")
        }
    }

    //设置状态栏字体为白色
    protected fun setStatusBarIconTint() {
        // Assigns the whole flag set without LIGHT_STATUS_BAR, so calling this after
        // setStatusBarIconDark undoes the dark icons.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_VISIBLE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    fun setTitle(title: String) {
        title_tv.text = title
    }

    fun start(clz: Class<*>) {
        start(clz, null)
    }

    /**
     * With a null bundle the activity is started without extras.
     */
    protected fun start(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, clz)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    protected fun getEmptyView(): View? {
        // Inflated once and then cached; with a null parent the root's layout params from the XML
        // are not kept, so the container it is added to decides its size.
        if (emptyView == null) {
            emptyView = layoutInflater.inflate(R.layout.layout_custom_empty, null)
        }
        return emptyView
    }

    /**
     * 加载Fragment，覆盖原有内容
     * @param id 为 FrameLayout
     * @param fragment 实现类
     */
    protected fun addFragment(id: Int, fragment: Fragment) {
        // Each fragment replaces the container's content and is pushed on the back stack under its
        // simple class name, so two fragments of the same class share a tag.
        // commitAllowingStateLoss lets the commit run even after state is saved, but then the
        // change can be lost when the activity is restored.
        val manager = supportFragmentManager
        manager.beginTransaction()
            .replace(id, fragment, fragment.javaClass.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .addToBackStack(fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    protected fun removeFragment() {
        // addFragment pushes every fragment, so a count of 1 means only the first one is left;
        // popping it would leave an empty container, so the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * Toast 提示
     */
    fun toastError(content: String? = null, @StringRes res: Int? = null) {
        // The two arguments are checked independently, so passing both shows two toasts and
        // passing neither shows none.
        if (null != content)
            Toasty.error(this, content).show()
        if (null != res)
            Toasty.error(this, res).show()
    }

    /**
     * Toast 提示
     */
    fun toastNormal(content: String? = null, @StringRes res: Int? = null) {
        if (null != content)
            Toasty.normal(this, content).show()
        if (null != res)
            Toasty.normal(this, res).show()
    }

    /**
     * true 刷新成功
     */
    fun refreshOrLoadSuccess(refresh: SmartRefreshLayout) {
        // Each state is checked on its own: during a pull-down the state is Refreshing and
        // finishRefresh runs, while during load-more only finishLoadMore runs.
        if (refresh.state == RefreshState.Refreshing) {
            refresh.finishRefresh(true)
        }
        if (refresh.state == RefreshState.Loading) {
            refresh.finishLoadMore(true)
        }
    }

    /**
     * false 刷新失败
     * @param refresh SmartRefreshLayout
     */
    protected fun refreshOrLoadError(refresh: SmartRefreshLayout) {
        // Same checks as refreshOrLoadSuccess, passing false so the refresh or load-more is marked
        // as failed.
        if (refresh.state == RefreshState.Refreshing) {
            refresh.finishRefresh(false)
        }
        if (refresh.state == RefreshState.Loading) {
            refresh.finishLoadMore(false)
        }
    }

    fun showHintDialog(content: String, confirmCallBack: () -> Unit): ConfirmPopupView {
        val popupView = (XPopup.Builder(mContext).asConfirm(
            "温馨提示",
            content,
            "取消",
            "确定",
            null,
            null,
            false
        )
            .show() as ConfirmPopupView)
        // Confirming dismisses the popup before running the callback; the cancel listener does
        // nothing.
        popupView.setListener(
            OnConfirmListener {
                popupView.dismiss()
                confirmCallBack()
            },
            OnCancelListener { }
        )
        return popupView
    }

    /**
     * Works like the first overload, but the caller chooses the title and the confirm button text.
     */
    fun showHintDialog(
        title: String,
        content: String,
        confirmText: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        val popupView = (XPopup.Builder(mContext).asConfirm(
            title,
            content,
            "取消",
            confirmText,
            null,
            null,
            false
        )
            .show() as ConfirmPopupView)
        popupView.setListener(
            OnConfirmListener {
                popupView.dismiss()
                confirmCallBack()
            },
            OnCancelListener { }
        )
        return popupView
    }

    fun showSingleDialog(resId:Int, invoke: (index: Int, text: CharSequence) -> Unit): CenterListPopupView {
        // The string array supplies the list entries, and the index passed to invoke is the
        // position of the chosen entry in that array.
        val items = mContext.resources.getStringArray(resId)
        val popupView = XPopup.Builder(mContext).asCenterList(
            "请选择",
            items,
            null
        ).show() as CenterListPopupView
        popupView.setOnSelectListener { index, text ->
            popupView.dismiss()
            invoke(index, text)
        }
        return popupView
    }

    /**
     * Every resource lookup goes through here and overwrites the configuration with default
     * values, so system settings such as font scale are reset before the resources are returned.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }
}
