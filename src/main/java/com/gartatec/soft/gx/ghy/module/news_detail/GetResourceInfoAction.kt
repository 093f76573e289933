/*
 * Fetches the operation settings for the activity's resId on its IO context and stores them on the
 * activity. It then shows or hides the bottom bar, its comment, collect and like groups, their
 * counts and icons, and the share button. It is a suspend function that takes a scope and must run
 * inside a coroutine after resId has been set.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.custom.baselib.network.HttpRepository
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.network.Api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class GetResourceInfoAction(private val activity: NewsDetailActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val resourceInfo = withContext(activity.io) {
            HttpRepository.getApiService(Api::class.java).getResourceOperate(activity.resId)
        }
        // A missing data field becomes a default ResourceInfo, so a response with no data still
        // reaches the view updates below.
        activity.resourceInfo = resourceInfo.data ?: ResourceInfo()
        if (null != activity.resourceInfo) {
            // Status 0 hides a feature; when all three are 0 the whole bottom bar is hidden and
            // the individual groups are left as they are.
            if (activity.resourceInfo?.commentStatus == 0 && activity.resourceInfo?.collectStatus == 0 && activity.resourceInfo?.zanStatus == 0) {
                activity.findViewById<View>(R.id.bottom_include).visibility = View.GONE
            } else {
                activity.findViewById<View>(R.id.bottom_include).visibility = View.VISIBLE
                // Groups are only hidden here and never made visible again, so a group hidden by
                // an earlier run stays hidden.
                if (activity.resourceInfo?.commentStatus == 0) activity.findViewById<Group>(R.id.comment_group).visibility =
                    View.GONE
                if (activity.resourceInfo?.collectStatus == 0) activity.findViewById<Group>(R.id.collect_group).visibility =
                    View.GONE
                if (activity.resourceInfo?.zanStatus == 0) activity.findViewById<Group>(R.id.zan_group).visibility =
                    View.GONE
                // A null count is shown as the text "null", because toString on a nullable value
                // in Kotlin returns that string.
                activity.findViewById<TextView>(R.id.news_comment_count).text =
                    activity.resourceInfo?.commentCount.toString()
                activity.findViewById<TextView>(R.id.news_collect_count).text =
                    activity.resourceInfo?.collectCount.toString()
                // Only a flag value of 1 picks the selected icon; any other value, including null,
                // picks the normal icon.
                activity.findViewById<ImageView>(R.id.news_collect).setImageResource(if (activity.resourceInfo?.isCollect == 1) R.mipmap.news_icon_collection_sel else R.mipmap.news_icon_collection_nor)
                activity.findViewById<TextView>(R.id.news_zan_count).text =
                    activity.resourceInfo?.zanCount.toString()
                activity.findViewById<ImageView>(R.id.news_zan).setImageResource(if (activity.resourceInfo?.isZan == 1) R.mipmap.news_icon_like_sel else R.mipmap.news_icon_like_nor)
            }
            // Share is hidden only when isShare is 0; null or any other value shows it.
            if (activity.resourceInfo?.isShare == 0) {
                activity.findViewById<ImageView>(R.id.news_detail_share).visibility =
                    View.GONE
            }else{
                activity.findViewById<ImageView>(R.id.news_detail_share).visibility =
                    View.VISIBLE
            }
        }
    }
}
