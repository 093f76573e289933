/*
 * Gives fragments a shared shell. onCreateView inflates a base layout, and parentInit puts the
 * subclass content and an optional top bar into its containers and routes the loading layout's
 * empty and error clicks to subclass callbacks. Loading (initData, then init) runs on the first
 * onResume after each view is created, guarded by isNeedLoad, which onDestroyView sets again. The
 * fragment is its own main-thread coroutine scope: onDestroyView cancels its children and
 * onDestroy cancels the scope. The remaining helpers show dialogs, toasts and refresh results, or
 * start activities, all through mContext.
 */
package com.custom.baselib.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.custom.baselib.R
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.weight.LoadingDialog
import com.custom.baselib.weight.LoadingLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * MainScope supplies the coroutine context, so a launch in a subclass runs on Dispatchers.Main
 * unless it switches to the io or main fields with withContext.
 */
abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {
    private var rootView: View? = null

    /**
     * onAttach sets this first, and onViewCreated later replaces it with the hosting activity.
     * parentInit reads it during onCreateView, which works only because onAttach has already run
     * by then.
     */
    lateinit var mContext: Context
    val io = Dispatchers.IO
    val main = Dispatchers.Main

    private var isLazyLoad = true
    private var isNeedLoad = true

    protected abstract fun getContentRes(): Int

    protected abstract fun getTopRes(): Int

    protected abstract fun initData()

    protected abstract fun init()

    protected abstract fun emptyClickCallback()

    protected abstract fun errorClickCallback()

    private var loadingLayout: LoadingLayout? = null

    /**
     * parentInit assigns this, so calling showLoading, hideLoading or setLoadingText before
     * onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: LoadingDialog

    private var frameContainer: FrameLayout? = null

    private var topContainer: FrameLayout? = null

    /**
     * The view is inflated once, on first access, with no parent, so its root layout params are
     * dropped. The same instance is then kept for the life of the fragment, across view
     * recreations.
     */
    protected val emptyView: View? by lazy {
        layoutInflater.inflate(R.layout.layout_custom_empty, null)
    }

    protected fun getRootView(): View? {
        return rootView
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_base, container, false)
        parentInit()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContext = activity as Context
        if (!isLazyLoad) {
            initData()
            init()
        }
    }


    override fun onResume() {
        super.onResume()

        // With isLazyLoad left true, initData then init run on the first onResume of each view.
        // Clearing isNeedLoad stops later resumes from reloading; onDestroyView sets it again.
        if (isNeedLoad && isLazyLoad) {
            initData()
            init()
            isNeedLoad = false
        }
    }

    /**
     * Runs inside onCreateView, before the view is returned, so it can use findViewById on
     * rootView but must not touch the fragment's view property yet.
     */
    private fun parentInit() {
        val containerView: View? = rootView
        containerView?.let {
            frameContainer = containerView.findViewById(R.id.frame_container)
            topContainer = containerView.findViewById(R.id.top_container)
            // The content is inflated against frameContainer only to get its layout params, then
            // attached with addView.
            frameContainer?.addView(
                layoutInflater.inflate(
                    getContentRes(),
                    frameContainer, false
                )
            )
            loadingLayout = containerView.findViewById(R.id.loading_layout)
            loadingLayout?.setEmptyClickListener(View.OnClickListener {
                emptyClickCallback()
            })
            loadingLayout?.setErrorClickListener(View.OnClickListener {
                errorClickCallback()
            })
            loadingDialog = CommonUtils.getLoadingDialog(mContext, "正在加载..")
            // A getTopRes of 0 means there is no top bar, and topContainer stays empty.
            if (getTopRes() != 0) {
                topContainer?.addView(layoutInflater.inflate(getTopRes(), topContainer, false))

            }
        }
    }

    fun showCustomLoading() {
        loadingLayout?.showLoading()
    }

    fun hideCustomLoading() {
        loadingLayout?.hideLoading()
    }

    fun showCustomEmpty() {
        loadingLayout?.showEmpty()
    }

    protected fun showCustomError() {
        loadingLayout?.showError()
    }

    /**
     * The loading state is always hidden, but the error view appears only for an empty list. For
     * example, a list of three items just hides the loading state.
     */
    protected fun showCustomError(list: List<Any>) {
        hideCustomLoading()
        if (list.isEmpty()) {
            loadingLayout?.showError()
        }
    }

    protected fun hideEmptyOrError() {
        loadingLayout?.hideErrorOrEmpty()
    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog again.
     */
    fun showLoading() {
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    fun hideLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Builds a new dialog from the old one's builder with the new message. While the dialog is
     * showing, the call is ignored, so the visible dialog keeps its text and hideLoading can still
     * dismiss it through this reference.
     */
    protected fun setLoadingText(msg: String) {
        if (!loadingDialog.isShowing) {
            loadingDialog = loadingDialog.builder.setMessage(msg).create()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This stops every coroutine launched for this view. The scope itself stays open, so a view
        // created again on return from the back stack is set up and runs its coroutines; it is
        // cancelled in onDestroy.
        coroutineContext.cancelChildren()
        // Setting this lets the next onResume on a recreated view run initData and init again.
        isNeedLoad = true

    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, coroutines launched in this scope are cancelled at once.
        cancel()
    }

    fun start(clz: Class<*>) {
        start(clz, null)
    }

    /**
     * Builds an explicit intent to clz with mContext. Extras are copied only when bundle is not
     * null.
     */
    protected fun start(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(mContext, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * content and res are checked separately. Giving both shows two toasts, content first, and
     * giving neither shows nothing.
     */
    protected fun toastError(content: String? = null, @StringRes res: Int? = null) {
        content?.run {
            Toasty.error(mContext, this).show()
        }
        res?.run {
            Toasty.error(mContext, this).show()
        }
    }

    protected fun toastNormal(content: String? = null, @StringRes res: Int? = null) {
        content?.run {
            Toasty.normal(mContext, this).show()
        }
        res?.run {
            Toasty.normal(mContext, this).show()
        }
    }

    /**
     * Finishes whichever of refresh or load-more is running, as a success. When the layout is in
     * neither state, nothing happens.
     */
    protected fun refreshOrLoadSuccess(refresh: SmartRefreshLayout) {
        if (refresh.state == RefreshState.Refreshing) {
            refresh.finishRefresh(true)
        }
        if (refresh.state == RefreshState.Loading) {
            refresh.finishLoadMore(true)
        }
    }

    /**
     * Same as refreshOrLoadSuccess, but marks the running refresh or load-more as failed.
     */
    protected fun refreshOrLoadError(refresh: SmartRefreshLayout) {
        if (refresh.state == RefreshState.Refreshing) {
            refresh.finishRefresh(false)
        }
        if (refresh.state == RefreshState.Loading) {
            refresh.finishLoadMore(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The message comes from string resource res. Passing !showCancel as the last asConfirm
     * argument hides the cancel button when showCancel is false. Confirm calls dismissWith, so
     * confirmCallBack runs once the popup is dismissed.
     */
    protected fun showHintDialog(
        res: Int,
        title: String,
        confirmText: String,
        showCancel: Boolean = true,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        return (XPopup.Builder(mContext)
            .asConfirm(
                title,
                mContext.resources.getString(res),
                "取消", confirmText,
                null, null, !showCancel
            )
            .show() as ConfirmPopupView).apply {
                setListener(
                    {
                        dismissWith {
                            confirmCallBack()
                        }
                    },
                    {
                    }
                )
            }


    }

    /**
     * Both listeners are empty, so a click runs no code here. The popup is returned so the caller
     * can set its own listener.
     */
    fun showHintDialog(
        title: String,
        content: String,
        confirmText: String,
        showCancel: Boolean = true
    ): ConfirmPopupView {
        return (XPopup.Builder(mContext)
            .asConfirm(
                title,
                content,
                "取消", confirmText,
                null, null, !showCancel
            )
            .show() as ConfirmPopupView).apply {
                setListener(
                    {
                    },
                    {
                    }
                )
            }


    }

    /**
     * Uses a fixed title and fixed cancel and confirm texts, with the cancel button always shown.
     * confirmCallBack runs after the popup is dismissed.
     */
    protected fun showHintDialog(content: String, confirmCallBack: () -> Unit): ConfirmPopupView {
        return (XPopup.Builder(mContext)
            .asConfirm("温馨提示", content, "取消", "确定", null, null, false)
            .show() as ConfirmPopupView).apply {
                setListener(
                    {
                        dismissWith {
                            confirmCallBack()
                        }
                    },
                    {
                    }
                )
            }
    }

    /**
     * The same as the content-only overload, but the caller supplies the title and confirm text.
     */
    protected fun showHintDialog(
        title: String,
        content: String,
        confirmText: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        return (XPopup.Builder(mContext)
            .asConfirm(title, content, "取消", confirmText, null, null, false)
            .show() as ConfirmPopupView).apply {
                setListener(
                    {
                        dismissWith {
                            confirmCallBack()
                        }
                    },
                    {
                    }
                )
            }
    }

    /**
     * The caller supplies the text of both buttons. The cancel listener does nothing, and confirm
     * runs confirmCallBack after dismissal.
     */
    protected fun showHintDialog(
        title: String,
        content: String,
        confirmText: String,
        cancelText: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        return (XPopup.Builder(mContext)
            .asConfirm(title, content, cancelText, confirmText, null, null, false)
            .show() as ConfirmPopupView).apply {
                setListener(
                    {
                        dismissWith {
                            confirmCallBack()
                        }
                    },
                    {
                    }
                )
            }
    }


    /**
     * Lists the entries of string array resource resId, with the height capped at 0.75 of the
     * screen height. For example, a 2000 px screen gives a 1500 px cap.
     */
    fun showSingleDialog(
        resId: Int,
        invoke: (position: Int, text: CharSequence) -> Unit
    ): CenterListPopupView {
        return (XPopup.Builder(mContext)
            .maxHeight((DensityUtil.getScreenHeight(mContext) * 0.75).toInt())
            .asCenterList(
                "请选择",
                mContext.resources.getStringArray(resId),
                null
            )
            .show() as CenterListPopupView).apply {
                // The chosen position and text go to invoke before the popup is dismissed.
                setOnSelectListener { position, text ->
                    invoke(position, text)
                    dismiss()
                }
            }
    }
}
