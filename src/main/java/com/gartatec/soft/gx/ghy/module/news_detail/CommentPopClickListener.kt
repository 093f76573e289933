/*
 * Shows a bottom comment-input popup for the current resource after a throttled tap, with the work
 * passed through activity.checkLogin. The popup is a CommentBottomPop shown with XPopup. The three
 * lambdas given to it drive the activity's loading indicator and toasts.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.Checkable

import com.gartatec.soft.gx.ghy.common.CommentBottomPop
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.lxj.xpopup.XPopup

class CommentPopClickListener (
    private val view: View,
    private val interval:Long,
    private val activity: NewsDetailActivity
): View.OnClickListener{


    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        if ((currentTimeMillis - view.lastClickTime > interval || view is Checkable)) {
            view.lastClickTime = currentTimeMillis
            activity.checkLogin{
                // A null resourceInfo makes the tap do nothing. An isShut value of 1 shows a toast
                // instead of the popup.
                activity.resourceInfo?.let {
                    if (1 == it.isShut) {
                        activity.toastNormal("您已被禁言")
                    } else {
                        val mCommentInputPop = CommentBottomPop(
                            activity.mContext,
                            activity, 0, activity.resId,
                            { activity.showLoading() },
                            {
                                activity.hideLoading()
                                activity.toastNormal("提交成功")
                            },
                            {
                                activity.hideLoading()
                                activity.toastError(it)
                            }
                        )

                        XPopup.Builder(activity.mContext)
                            .autoOpenSoftInput(true)
                            .asCustom(mCommentInputPop)
                            .show()
                    }
                }
            }
        }
    }

}
