/*
 * Lets the user write and submit a contribution to a solicitation activity: a title, a cover image
 * and a rich body that mixes text blocks and images. The optional WorksListItemModel from the
 * intent pre-fills the form for an existing work, and its id is sent with the post. The body is
 * serialized twice, as plain markup and as paragraph markup, with local images replaced by
 * numbered {posN} placeholders. On submit, doPost uploads the local body images and then any local
 * cover, swaps the returned links into both strings and posts the form. It then broadcasts a
 * refresh event and closes.
 */
package com.gartatec.soft.gx.ghy.module.service_solicitation_activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Checkable
import android.widget.ScrollView

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.GlideEngine
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.StringUtils
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView

import java.io.File

import kotlinx.android.synthetic.main.layout_submit_contribute.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class SubmitContributeActivity : BaseActivityImpl() {

    /**
     * Non-null when an existing work is being edited; it pre-fills the form and supplies the id
     * sent with the post.
     */
    private var model: WorksListItemModel? = null

    /**
     * Compressed local file path of a newly picked cover; when non-empty, doPost uploads it and
     * overwrites coverPath with the returned link.
     */
    private var localCoverPath = ""

    private var activityId = ""

    /**
     * Request code for picking body images; onActivityResult tells it apart from
     * PictureConfig.CHOOSE_REQUEST, which is used for the cover.
     */
    private val chooseImage = 30001

    /**
     * Local body image paths, rebuilt by each getEditData/getEditDataToH5 call; position i holds
     * the file whose placeholder is {posi}, and doPost uploads them in this order.
     */
    private val localImgPathList = ArrayList<String>()

    /**
     * Remote cover link, taken from the model when editing, or from the upload result of
     * localCoverPath.
     */
    private var coverPath = ""

    override fun isShowBack(): Boolean {
        return true
    }

    override fun getContentRes(): Int {
        return R.layout.layout_submit_contribute
    }

    override fun initData() {
        // Missing extra yields null, so the screen opens empty and doPost sends no id.
        model = intent.getSerializableExtra("my_works_model") as WorksListItemModel?
        activityId = intent.getStringExtra("activity_id") ?: ""
    }

    override fun init() {
        setTitle("投稿参与")
        et_title.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current title length against the 25-character counter.
                tv_count.text = "${s?.length}/25字"
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Each click handler ignores repeated clicks within 800 ms
        img_view.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the time check entirely, so the guard only throttles
            // non-checkable views.
            if (currentTimeMillis - img_view.getLastClickTime() > 800 || (img_view is Checkable)) {
                img_view.setLastClickTime(currentTimeMillis)
                closeSoftKeyInput()
                choosePhoto(PictureConfig.CHOOSE_REQUEST)
            }
        }
        view_select.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view_select.getLastClickTime() > 800 || (view_select is Checkable)) {
                view_select.setLastClickTime(currentTimeMillis)
                closeSoftKeyInput()
                choosePhoto(chooseImage)
            }
        }

        view_delete.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view_delete.getLastClickTime() > 800 || (view_delete is Checkable)) {
                view_delete.setLastClickTime(currentTimeMillis)
                showClearDialog()
                closeSoftKeyInput()
            }
        }
        submit_btn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - submit_btn.getLastClickTime() > 800 || (submit_btn is Checkable)) {
                submit_btn.setLastClickTime(currentTimeMillis)
                // Checks run in order (title, then cover, then body) and stop at the first failure
                // with a toast.
                val titleLength = et_title.getContent().length
                if (titleLength == 0) {
                    toastNormal("请输入作品标题")
                    return@setOnClickListener
                }
                if (localCoverPath.isEmpty() && coverPath.isEmpty()) {
                    toastNormal("请选择封面图片")
                    return@setOnClickListener
                }
                // getEditData also refills localImgPathList, so the emptiness check below sees the
                // images of the current body.
                val content = getEditData()
                if (content.isEmpty() && localImgPathList.isEmpty()) {
                    toastNormal("内容不能为空")
                    return@setOnClickListener
                }
                showHintDialog("是否提交投稿?") {
                    // getEditDataToH5 clears and refills localImgPathList by walking the same
                    // editor data, so its {posN} numbering matches the plain content's numbering.
                    doPost(content, getEditDataToH5())
                }
            }

        }
        // Tapping an already shown cover reopens the cropping picker so the cover can be replaced.
        sdv_img.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sdv_img.getLastClickTime() > 800 || (sdv_img is Checkable)) {
                sdv_img.setLastClickTime(currentTimeMillis)
                choosePhoto(PictureConfig.CHOOSE_REQUEST)
            }
        }
        loadManuscriptData()
    }


    fun showClearDialog() {
        val popup = XPopup.Builder(mContext)
            .autoOpenSoftInput(false)
            .asConfirm(
                "一键清空文章内容？",
                "确定一键清空所有内容",
                "取消", "确定", null, null, false
            )
            .bindLayout(R.layout.layout_clear_dialog)
            .show() as ConfirmPopupView
        // Only the confirm callback acts; cancel does nothing. Clearing waits for the dismiss to
        // finish, then adds one empty text block so the editor still has an input field before the
        // keyboard is shown.
        popup.setListener({
            popup.dismissWith {
                et_new_content.clearAllLayout()
                et_new_content.addEditTextAtIndex(et_new_content.lastIndex, "")
                openSoftKeyInput()
            }
        }, {

        })
    }


    fun choosePhoto(requestCode: Int) {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Requests storage permissions first; a denial or "never ask again" only shows an error
        // toast, and the picker opens only once access is granted.
        withPermissionsCheck(
            *permissions,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::choosePhotoFailed,
            onNeverAskAgain = ::choosePhotoFailed
        ) {
            // The cover picker allows exactly one image, cropped to a fixed aspect ratio. The body
            // picker allows one to three images with no cropping.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                PictureSelector
                    .create(this@SubmitContributeActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .isPreviewImage(true)
                    .isCompress(true)
                    .isEnableCrop(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .withAspectRatio(163, 122)
                    .imageFormat(".png")
                    .forResult(requestCode)
            } else {
                PictureSelector
                    .create(this@SubmitContributeActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(3)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .isPreviewImage(true)
                    .isCompress(true)
                    .imageFormat(".png")
                    .forResult(requestCode)
            }
        }
    }

    private fun choosePhotoFailed() {
        toastError("没有文件读写权限!")
    }

    private fun requestPermission(request: PermissionRequest) {
        // Proceeds with the request at once instead of showing a rationale to the user.
        request.proceed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // The cover picker is limited to one item, so index 0 is the only result;
                // compressPath is used because compression is enabled for the picker.
                localCoverPath = PictureSelector.obtainMultipleResult(data)[0].compressPath
                sdv_img.visibility = View.VISIBLE
                // Swaps the add-cover placeholder for the image preview, the same switch
                // loadManuscriptData makes for an existing cover.
                add_group.visibility = View.INVISIBLE
                Phoenix.with(sdv_img).load(localCoverPath)
            } else if (requestCode == chooseImage) {
                insertImage(PictureSelector.obtainMultipleResult(data))
            }
        }
    }

    private fun insertImage(list: MutableList<LocalMedia>) {
        // Each picked image is inserted into the editor in pick order, using its compressed file.
        list.forEach {
            et_new_content.insertImage(it.compressPath)
        }
    }


    fun closeSoftKeyInput() {
        val imm = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Nothing happens when no view has focus, since there is no window token to hide the
        // keyboard from.
        if (imm.isActive && currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun openSoftKeyInput() {
        val imm = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        if (et_new_content != null) {
            et_new_content.requestFocus()
            // Forces the keyboard onto the view that ends up focused inside the editor, if any.
            et_new_content.findFocus()?.let { imm.showSoftInput(it, InputMethodManager.SHOW_FORCED) }

        }
    }

    private fun loadManuscriptData() {
        model?.let {
            et_title.setText(it.title)
            et_title.setSelection(et_title.getContent().length)
            coverPath = it.img
            sdv_img.visibility = View.VISIBLE
            add_group.visibility = View.INVISIBLE
            Phoenix.with(sdv_img).load(coverPath)
            // The stored content is cut into segments around img tags. Text segments become text
            // blocks and image segments become image views.
            val list = StringUtils.cutStringByImgTag(it.content)
            list.forEachIndexed { index, s ->

                if (s.contains("<img") && s.contains("src=")) {
                    val path = StringUtils.getImgSrc(s) // 获取图片路径
                    if (index > 0) {
                        // Two images in a row get an empty text block between them, so the user
                        // can type there. For example, segments [text, img, img] build text, img,
                        // empty, img, empty, with the last empty block coming from the end-of-list
                        // check below.
                        if (list[index - 1].contains("<img") && list[index - 1].contains("src=")) {
                            et_new_content.addEditTextAtIndex(et_new_content.lastIndex, "")
                        }
                    }
                    et_new_content.addImageViewAtIndex(et_new_content.lastIndex, path)
                    if (index == list.size - 1) {
                        et_new_content.addEditTextAtIndex(et_new_content.lastIndex, "")
                    }
                } else {
                    et_new_content.addEditTextAtIndex(et_new_content.lastIndex, s)
                }
            }

            // Scrolls the editor to the bottom 500 ms later rather than right away.
            et_new_content.postDelayed({ et_new_content.fullScroll(ScrollView.FOCUS_DOWN) }, 500)

        }
    }

    /**
     * Text blocks are appended as-is and images become self-closing img tags. Remote http/https
     * images keep their link, while local ones get a numbered placeholder. Any exception while
     * reading the editor is printed, and the markup built so far is returned.
     */
    fun getEditData(): String {
        val builder = StringBuilder()
        localImgPathList.clear()
        try {
            val editList = et_new_content.buildEditData()
            var num = 0
            for (itemData in editList) {
                if (!itemData.inputStr.isNullOrEmpty()) {
                    builder.append(itemData.inputStr)
                } else if (!itemData.imagePath.isNullOrEmpty()) {
                    // Local images get a {posN} placeholder that is replaced after upload
                    if (itemData.imagePath.startsWith("http://") || itemData.imagePath.startsWith("https://")) {
                        builder.append("<img src=\"").append(itemData.imagePath).append("\"/>")
                    } else {
                        builder.append("<img src=\"").append("{pos${num}}").append("\"/>")
                        localImgPathList.add(itemData.imagePath)
                        num++
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    fun getEditDataToH5(): String {
        val builder = StringBuilder()
        localImgPathList.clear()
        try {
            val editList = et_new_content.buildEditData()
            var num = 0
            for (itemData in editList) {
                if (!itemData.inputStr.isNullOrEmpty()) {
                    // Each line of a text block becomes its own paragraph, so "a\nb" yields
                    // <p>a</p><p>b</p>. Images are also wrapped in a paragraph.
                    val lines = itemData.inputStr.split("\n")
                    if (lines.isNullOrEmpty()) {
                        builder.append("<p>").append(itemData.inputStr).append("</p>")
                    } else {
                        lines.forEach {
                            builder.append("<p>").append(it).append("</p>")
                        }
                    }
                } else if (!itemData.imagePath.isNullOrEmpty()) {
                    if (itemData.imagePath.startsWith("http://") || itemData.imagePath.startsWith("https://")) {
                        builder.append("<p>").append("<img src=\"").append(itemData.imagePath).append("\"/>").append("</p>")
                    } else {
                        // Uses the same placeholder numbering as getEditData, so both strings are
                        // filled from one upload result.
                        builder.append("<p>").append("<img src=\"").append("{pos${num}}").append("\"/>").append("</p>")
                        localImgPathList.add(itemData.imagePath)
                        num++
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    fun doPost(content: String, contentForH5: String) {
        // Any failure inside the coroutine hides the loading state and toasts the error message.
        // The activity stays open, so the user can retry.
        launch(CustomExceptionHandler { e ->
            hideLoading()
            toastNormal(e.msg)
        }) {
            var newContent = content
            var newContentToH5 = contentForH5
            showLoading()
            // All local body images go in one multipart request, each as a "file" part in
            // localImgPathList order.
            if (localImgPathList.size > 0) {
                val list = ArrayList<MultipartBody.Part>()
                localImgPathList.forEach {
                    val file = File(it)
                    val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    list.add(MultipartBody.Part.createFormData("file", file.name, requestBody))
                }
                val response = withContext(io) {
                    HttpRepository.getApiService(Api::class.java)
                        .postManuscriptUpload(list)
                }
                // The nth returned link replaces {posn} in both strings, which relies on the
                // response list following the order of the parts sent. The closing brace keeps
                // {pos1} from matching inside {pos10}.
                response.data?.forEachIndexed { index, file ->
                    newContent = newContent.replace("{pos${index}}", file.uploadLink)
                    newContentToH5 = newContentToH5.replace("{pos${index}}", file.uploadLink)
                }
            }
            // Runs after the body upload. With no new local cover, coverPath keeps the link from
            // the model.
            if (localCoverPath.isNotEmpty()) {
                val file = File(localCoverPath)
                val part = MultipartBody.Part.createFormData(
                    "file", file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                )
                val response = withContext(io) {
                    HttpRepository.getApiService(Api::class.java)
                        .postManuscriptUpload(
                            arrayListOf(part)
                        )
                }
                // If the response holds several entries, the last link wins.
                response.data?.forEach {
                    coverPath = it.uploadLink
                }
            }
            val map = HashMap<String, Any?>()
            map["actId"] = activityId
            map["title"] = et_title.getContent()
            map["content"] = newContent
            map["coverPic"] = coverPath
            map["shortContent"] = newContentToH5
            // The id is added only when editing an existing work.
            model?.apply {
                map["id"] = this.id
            }
            // Only the network calls switch to the io dispatcher; the map is built and the UI is
            // updated on the launching context.
            val response = withContext(io) {
                HttpRepository.getApiService(Api::class.java)
                    .postSolicitationActivity(MyUtils.getParam(map))
            }
            // The refresh event is posted only after the form post returns without throwing, and
            // before the screen closes.
            EventBus.getDefault().post(EventType(MyConstants.REFRESH_SOLICITATION_ACTIVITY_MY_LIST))
            hideLoading()
            toastNormal(response.msg)
            finish()
        }
    }

    override fun errorClickCallback() {

    }

    override fun emptyClickCallback() {

    }


    companion object {
        /**
         * The model defaults to null, which opens an empty form for a new contribution.
         */
        fun start(
            context: Context,
            solicitationActivityId: String,
            model: WorksListItemModel? = null
        ) {
            val intent = Intent(context, SubmitContributeActivity::class.java)
            intent.putExtra("activity_id", solicitationActivityId)
            intent.putExtra("my_works_model", model)
            context.startActivity(intent)
        }

    }
}
