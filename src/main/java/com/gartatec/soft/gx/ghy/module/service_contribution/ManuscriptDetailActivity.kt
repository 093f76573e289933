/*
 * Shows one manuscript passed in through intent extras: the title, any rejection reason and the
 * HTML body are rendered into native views, with delete and edit actions below. `start` packs the
 * model and status into the intent, `initData` reads them back into the two fields, and `init`
 * relies on those fields to pick the title, the error group and the content. The body is split at
 * image tags, so text and images are added to the rich text view in their original order, followed
 * by a date row. Deleting calls the API off the main thread, posts a list refresh event and closes
 * the screen.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.facebook.fresco.helper.photoview.PhotoX
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.StringUtils
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.sendtion.xrichtext.RichTextView

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class ManuscriptDetailActivity : BaseActivityImpl() {

    companion object {

        /**
         * Puts the model (as Serializable) under "model" and the status under "status"; `initData`
         * reads these exact keys back.
         */
        fun start(context: Context, manuscriptModel: ManuscriptModel, manuscriptStatus: String) {
            val intent = Intent(context, ManuscriptDetailActivity::class.java)
            intent.putExtra("model", manuscriptModel)
            intent.putExtra("status", manuscriptStatus)
            context.startActivity(intent)
        }
    }

    private var manuscriptStatus: String = "" //"0":待审核稿件,"1": 被打回编辑去修改的稿件,"2":已通过审核可供浏览的稿件
    private var manuscriptModel: ManuscriptModel? = null

    override fun getContentRes(): Int = R.layout.layout_manuscript_detail
    override fun isShowBack(): Boolean = true

    override fun initData() {
        // The cast is to a nullable type, so a missing extra leaves the model null and rendering,
        // image clicks and delete all skip their data. A missing status falls back to
        // STATUS_CHECKING.
        manuscriptModel=intent.getSerializableExtra("model") as ManuscriptModel?
        manuscriptStatus = intent.getStringExtra("status") ?:ContributedListFragment.STATUS_CHECKING
    }

    override fun init() {
        // Any status other than error or success, including the STATUS_CHECKING default, takes the
        // else title.
        setTitle(when (manuscriptStatus) {
            ContributedListFragment.STATUS_ERROR -> "拒稿"
            ContributedListFragment.STATUS_SUCCESS -> "过稿"
            else -> "审核中"
        })
        // The rejection group is shown only for STATUS_ERROR.
        if (manuscriptStatus == ContributedListFragment.STATUS_ERROR) {
            findViewById<Group>(R.id.manuscript_error_group).visibility=View.VISIBLE
        }else{
            findViewById<Group>(R.id.manuscript_error_group).visibility=View.GONE
        }

        // Ignore repeated clicks within 800 ms
        val deleteView = findViewById<View>(R.id.manuscript_detail_delete)
        deleteView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // For example, clicks at 1000 ms and 1500 ms are 500 ms apart, which is not over 800,
            // so the second is dropped. Checkable views skip the timing check entirely.
            if (currentTimeMillis - deleteView.lastClickTime > 800L || deleteView is Checkable) {
                deleteView.lastClickTime = currentTimeMillis
                // The delete request runs only after the user confirms the hint dialog.
                showHintDialog("是否删除稿件?") {
                    deleteManuscript()
                }
            }
        }

        val editView = findViewById<View>(R.id.manuscript_detail_edit)
        editView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - editView.lastClickTime > 800L || editView is Checkable) {
                editView.lastClickTime = currentTimeMillis
                // The editor opens only through `checkRz`'s callback, and it receives the current
                // model, which may be null.
                checkRz {
                    WriteManuscriptActivity.start(mContext,"-1","",manuscriptModel,true)
                }
            }
        }

        // Rebuilds the image URL list from the model's HTML and opens the viewer at the clicked
        // URL's index; a URL missing from the list gives `indexOf` -1.
        findViewById<RichTextView>(R.id.manuscript_detail_note_content).setOnRtImageClickListener { _, imageUrl ->
            val data = manuscriptModel
            if (data != null) {
                val dataList = StringUtils.getTextFromHtml(data.content, true)
                val currentPosition = dataList.indexOf(imageUrl)
                PhotoX.with(mContext)
                    .setPhotoStringList(dataList)
                    .setCurrentPosition(currentPosition)
                    .start()
            }
        }

        loadManuscriptData()
    }

    private fun loadManuscriptData() {
        val data = manuscriptModel
        if (data != null) {
            findViewById<TextView>(R.id.manuscript_detail_title).text = data.title
            // `failReason` is appended after whatever text the view already holds from the layout.
            findViewById<TextView>(R.id.manuscript_detail_reason).text = findViewById<TextView>(R.id.manuscript_detail_reason).getContent() + data.failReason

            // The content is cut at image tags. A chunk containing both "<img" and "src=" becomes
            // an image, and anything else becomes text. Each is added at `lastIndex`, which keeps
            // the source order.
            val cutContent = StringUtils.cutStringByImgTag(data.content)
            cutContent.forEach { item ->
                if (item.contains("<img") && item.contains("src=")) {
                    val imagePath = StringUtils.getImgSrc(item)
                    findViewById<RichTextView>(R.id.manuscript_detail_note_content)
                        .addImageViewAtIndex(findViewById<RichTextView>(R.id.manuscript_detail_note_content).lastIndex, imagePath)
                } else {
                    findViewById<RichTextView>(R.id.manuscript_detail_note_content)
                        .addTextViewAtIndex(findViewById<RichTextView>(R.id.manuscript_detail_note_content).lastIndex, item)
                }
            }

            // The date row is inflated without a parent and added after all content chunks, so it
            // appears last.
            val dateWidget = layoutInflater.inflate(R.layout.layout_manuscript_detail_date, null)
            dateWidget.findViewById<TextView>(R.id.manuscript_detail_date).text = data.time
            findViewById<RichTextView>(R.id.manuscript_detail_note_content)
                .addChildView(findViewById<RichTextView>(R.id.manuscript_detail_note_content).lastIndex, dateWidget)
        }

    }

    private fun deleteManuscript(): Job {
        // Any failure in the coroutine hides the loader and toasts the handler's message instead
        // of finishing the screen.
        return launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            showLoading()
            // When the model is null, the request is sent with id 0.
            var id = 0L
            val data = manuscriptModel
            if (data != null) {
                id = data.id.toLong()
            }
            // The network call runs on the `io` dispatcher; the rest of the block resumes
            // afterwards.
            val response = withContext(io) {
                HttpRepository.getApiService(Api::class.java)
                    .deleteManuscript(id)
            }
            // The event tells listeners to reload the manuscript list before this screen closes.
            EventBus.getDefault().post(EventType(MyConstants.REFRESH_MANUSCRIPT_LIST))
            hideLoading()
            toastNormal(response.msg)
            finish()
        }
    }

    /**
     * The empty and error callbacks do nothing on this screen.
     */
    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
