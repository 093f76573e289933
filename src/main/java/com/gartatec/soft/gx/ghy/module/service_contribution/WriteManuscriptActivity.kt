/*
 * An Android screen for writing a manuscript as a title plus a rich editor that mixes text blocks
 * and images, then either submitting it or saving it as a draft. Callers launch it through the
 * companion start, which packs the edit flag, subject id, type and an optional ManuscriptModel
 * into the intent; initData reads them before init wires the buttons and, in edit mode, rebuilds
 * the editor from the model's HTML. On submit or save, getEditData and getEditDataToH5 walk the
 * editor blocks into two HTML strings, swapping local image paths for numbered {posN} placeholders
 * and refilling the shared localImgPathList. postManuscript then uploads those files, replaces the
 * placeholders with the returned links, posts the form, broadcasts a refresh event and closes the
 * screen.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

import android.Manifest
import android.annotation.SuppressLint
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
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.GlideEngine
import com.gartatec.soft.gx.ghy.common.MyConstants
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.StringUtils
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.lastClickTime
import com.gartatec.soft.gx.ghy.model.EventType
import com.gartatec.soft.gx.ghy.network.Api
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import java.io.File
import kotlinx.android.synthetic.main.layout_write_manuscript.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

/**
 * 撰写稿件
 */
class WriteManuscriptActivity : BaseActivityImpl() {

    private var isEdit = false//是否是编辑模式
    private var draftSolicitationType = ""//编辑草稿的专业id
    private var manuscriptType = ""//投稿类型
    private var manuscriptModel: ManuscriptModel? = null//稿件数据
    /**
     * Request code passed to the picture selector and matched in onActivityResult to recognise its
     * result.
     */
    private val chooseImage = 30001

    override fun getContentRes(): Int {
        return R.layout.layout_write_manuscript
    }

    override fun initData() {
        // These keys match the ones written by start, so the screen should be opened through that
        // helper.
        isEdit = intent.getBooleanExtra("is_edit", false)
        draftSolicitationType = intent.getStringExtra("draft_solicitation_type") ?: ""
        manuscriptType = intent.getStringExtra("manuscript_type") ?: ""
        // The cast is to a nullable type, so a missing extra leaves manuscriptModel null and
        // loadManuscriptData then does nothing.
        manuscriptModel = intent.getSerializableExtra("manuscript_model") as ManuscriptModel?
    }

    /**
     * 初始化
     */
    override fun init() {
        setTitle("投稿参与")
        view_select.setOnClickListener {
            if (isClickable(it)) {
                closeSoftKeyInput()
                choosePhoto()
            }
        }
        view_delete.setOnClickListener {
            if (isClickable(it)) {
                showClearDialog()
                closeSoftKeyInput()
            }
        }
        // The submit button is shown only when editing with a non-empty subject id; INVISIBLE
        // hides it but keeps its layout space.
        tv_confirm.visibility = if (isEdit && draftSolicitationType.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        tv_confirm.setOnClickListener {
            if (isClickable(it)) {
                val title = et_title.getContent()
                if (title.isEmpty()) {
                    toastNormal("请输入标题")
                    return@setOnClickListener
                }
                val content = getEditData()
                // getEditData has just cleared and refilled localImgPathList, so this check sees
                // the images currently in the editor.
                if (content.isEmpty() && localImgPathList.isEmpty()) {
                    toastNormal("内容不能为空")
                    return@setOnClickListener
                }
                showHintDialog("是否投递稿件?") {
                    // getEditDataToH5 clears and refills localImgPathList in the same block order
                    // as getEditData, so {posN} in both strings points to the same file.
                    postManuscript(content, getEditDataToH5(), true)
                }
            }
        }
        et_title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current title length against the 25-character limit, e.g. "7/25字"; a
                // null sequence would print "null".
                tv_count.text = "${s?.length}/25字"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        tv_cancel.setOnClickListener {
            if (isClickable(it)) {
                val title = et_title.getContent()
                if (title.isEmpty()) {
                    toastNormal("请输入标题")
                    return@setOnClickListener
                }
                val content = getEditData()
                if (content.isEmpty() && localImgPathList.isEmpty()) {
                    toastNormal("内容不能为空")
                    return@setOnClickListener
                }
                showHintDialog("温馨提示", "是否保存为草稿?", "保存") {
                    postManuscript(content, getEditDataToH5(), false)
                }
            }
        }
        //设置图片高度为0，无视照片高度自适应
        if (isEdit) {
            et_new_content.setRtImageHeight(0)
        }
        // Returns at once unless the screen was opened in edit mode with a model.
        loadManuscriptData()
    }

    //防止800毫秒内重复点击
    private fun isClickable(view: View): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: a click at 1000 ms is accepted; one at 1500 ms (500 ≤ 800) is rejected without
        // updating the stored time, so one at 1900 ms (900 > 800) is accepted. Checkable views
        // skip the throttle.
        if (currentTimeMillis - view.lastClickTime > 800 || view is Checkable) {
            view.lastClickTime = currentTimeMillis
            return true
        }
        return false
    }

    /**
     * 清空内容弹窗
     */
    fun showClearDialog() {
        // The confirm dialog is built with a custom layout and without opening the keyboard; the
        // cast is needed to reach setListener.
        val confirmPopupView = XPopup.Builder(mContext).autoOpenSoftInput(false)
            .asConfirm(
                "一键清空文章内容？", "确定一键清空所有内容",
                "取消", "确定", null, null, false
            )
            .bindLayout(R.layout.layout_clear_dialog)
            .show() as ConfirmPopupView
        confirmPopupView.setListener({
            // The editor is cleared only after the dismiss animation has finished.
            confirmPopupView.dismissWith {
                et_new_content.clearAllLayout()
                // An empty text block is added back so the cleared editor still has a field to
                // type into before the keyboard opens.
                et_new_content.addEditTextAtIndex(
                    et_new_content.lastIndex,
                    ""
                )
                openSoftKeyInput()
            }
        }) {

        }
    }


    //选择照片，最多三张，最少一张
    fun choosePhoto() {
        // A rationale request proceeds immediately; denial and "never ask again" both end in the
        // same error toast.
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::choosePhotoFailed,
            onNeverAskAgain = ::choosePhotoFailed
        ) {
            // The chosen images come back through onActivityResult under chooseImage, compressed
            // and in PNG format.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(3)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCompress(true)
                .imageFormat(".png")
                .forResult(chooseImage)
        }
    }

    //选择照片失败
    private fun choosePhotoFailed() {
        toastError("没有文件读写权限!")
    }

    //解释选择权限
    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == chooseImage) {
            // Runs only for a successful result of this selector; other request codes go to the
            // superclass alone.
            val list = PictureSelector.obtainMultipleResult(data)
            insertImage(list)
        }
    }


    //插入图片
    private fun insertImage(list: List<LocalMedia>) {
        list.forEach {
            // compressPath is used because compression is on in choosePhoto, so each image is
            // inserted from its compressed copy.
            et_new_content.insertImage(it.compressPath)
        }
    }

    //关闭键盘
    fun closeSoftKeyInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            // The keyboard is hidden only when some view holds focus, since its window token is
            // needed.
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    //打开键盘
    fun openSoftKeyInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        et_new_content?.let {
            it.requestFocus()
            // Focus is moved to the editor first so the forced keyboard opens on the view that now
            // holds focus.
            it.findFocus()?.let { edit -> imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED) }
        }
    }


    //投递或保存草稿 isSubmit true 投递， false保存草稿
    fun postManuscript(content: String, h5Content: String, isSubmit: Boolean) {
        var content = content
        var h5Content = h5Content
        // Any failure in the upload or the post hides the loading view and toasts the handler's
        // message; the screen stays open so the user can retry.
        launch(
            CustomExceptionHandler {
                hideLoading()
                toastNormal(it.msg)
            }
        ) {
            showLoading()
            //先上传图片
            if (localImgPathList.size > 0) {
                // Every pending local file becomes a multipart part named "file", in the same
                // order as the placeholders.
                val partList = ArrayList<MultipartBody.Part>()
                localImgPathList.forEach {
                    val file = File(it)
                    val part = MultipartBody.Part.createFormData(
                        "file", file.name,
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    )
                    partList.add(part)
                }
                //调用接口
                val uploadPost = withContext(io) {
                    HttpRepository.getApiService(Api::class.java)
                        .postManuscriptUpload(partList)
                }
                //替换掉占位符
                if (uploadPost.data != null) {
                    // The position of each returned entry picks the placeholder. Example: two
                    // local images give {pos0} and {pos1}, replaced by data[0].uploadLink and
                    // data[1].uploadLink; if data is null the placeholders stay in the text.
                    for ((index, value) in uploadPost.data!!.withIndex()) {
                        content = content.replace("{pos$index}", value.uploadLink)
                        h5Content = h5Content.replace("{pos$index}", value.uploadLink)
                    }
                }
            }

            val params = HashMap<String, Any>()
            params["title"] = et_title.getContent()
            params["content"] = content
            // The type is always sent as "1", whatever manuscriptType was passed in.
            params["type"] = "1"
            params["shortContent"] = h5Content
            // The id is sent only when a model was passed in, tying the post to that existing
            // manuscript.
            manuscriptModel?.let {
                params["id"] = it.id
            }
            // Submitting sends the subject id with status "0"; saving a draft sends status "-1"
            // and no subject id.
            if (isSubmit) {
                params["subjectId"] = draftSolicitationType
                params["status"] = "0"
            } else {
                params["status"] = "-1"
            }
            val post = withContext(io) {
                HttpRepository.getApiService(Api::class.java)
                    .postManuscript(MyUtils.getParam(params))
            }
            // The list refresh is broadcast and the screen closed only after the post returns
            // without an exception.
            EventBus.getDefault().post(EventType(MyConstants.REFRESH_MANUSCRIPT_LIST))
            hideLoading()
            toastNormal(post.msg)
            finish()
        }
    }

    //待上传的本地图片
    val localImgPathList = ArrayList<String>()

    //获取html内容
    fun getEditData(): String {
        val stringBuilder = StringBuilder()
        localImgPathList.clear()
        try {
            // Text blocks are appended unchanged, remote images keep their URL, and each local
            // image gets the next placeholder index starting at 0. Any exception is printed and
            // the string built so far is returned.
            val list = et_new_content!!.buildEditData()
            var picIndex = 0
            for (itemData in list!!) {
                if (!itemData.inputStr.isNullOrEmpty()) {
                    stringBuilder.append(itemData.inputStr)
                } else if (!itemData.imagePath.isNullOrEmpty()) {
                    if (itemData.imagePath.startsWith("http://") || itemData.imagePath.startsWith("https://")) {
                        stringBuilder.append("<img src=\"").append(itemData.imagePath).append("\"/>")
                    } else {
                        //占用占位符
                        stringBuilder.append("<img src=\"").append("{pos${picIndex++}}").append("\"/>")
                        localImgPathList.add(itemData.imagePath)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * 获取h5内容
     */
    fun getEditDataToH5(): String {
        val stringBuilder = StringBuilder()
        localImgPathList.clear()
        try {
            val list = et_new_content!!.buildEditData()!!
            var picIndex = 0
            for (itemData in list) {
                if (!itemData.inputStr.isNullOrEmpty()) {
                    // Each line of a text block becomes its own paragraph, e.g. "a\nb" gives
                    // "<p>a</p><p>b</p>".
                    val lines = itemData.inputStr.split("\n")
                    if (lines.isEmpty()) {
                        stringBuilder.append("<p>").append(itemData.inputStr).append("</p>")
                    } else {
                        lines.forEach {
                            stringBuilder.append("<p>").append(it).append("</p>")
                        }
                    }
                } else if (!itemData.imagePath.isNullOrEmpty()) {
                    // Images are handled as in getEditData, but each is wrapped in its own
                    // paragraph.
                    if (itemData.imagePath.startsWith("http://") || itemData.imagePath.startsWith("https://")) {
                        stringBuilder.append("<p>").append("<img src=\"").append(itemData.imagePath).append("\"/>").append("</p>")
                    } else {
                        //占用占位符
                        stringBuilder.append("<p>").append("<img src=\"").append("{pos${picIndex++}}").append("\"/>").append("</p>")
                        localImgPathList.add(itemData.imagePath)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    private fun loadManuscriptData() {
        if (!isEdit) return
        val data = manuscriptModel ?: return
        et_title.setText(data.title)
        et_title.setSelection(et_title.getContent().length)
        // Each piece containing both "<img" and "src=" becomes an image view; every other piece
        // becomes a text block with that piece as its text.
        val list = StringUtils.cutStringByImgTag(data.content)
        list.forEachIndexed { index, it ->
            if (it.contains("<img") && it.contains("src=")) {
                val imgSrc = StringUtils.getImgSrc(it)
                //上一个元素也是图片时，就间隔添加一个文字编辑框
                if (index > 0) {
                    val previousItem = list[index - 1]
                    // Two images in a row get an empty text block between them, so the user has
                    // somewhere to type.
                    if (previousItem.contains("<img") && previousItem.contains("src=")) {
                        et_new_content.addEditTextAtIndex(et_new_content.lastIndex, "")
                    }
                }
                et_new_content.addImageViewAtIndex(et_new_content.lastIndex, imgSrc)
                // A trailing image is followed by an empty text block, so text can still be added
                // after it.
                if (index == list.size - 1) {
                    et_new_content.addEditTextAtIndex(et_new_content.lastIndex, "")
                }
            } else {
                et_new_content.addEditTextAtIndex(et_new_content.lastIndex, it)
            }
        }
        // The scroll to the bottom is delayed by 500 ms to run after the views just added have
        // been laid out.
        et_new_content.postDelayed({
            et_new_content.fullScroll(ScrollView.FOCUS_DOWN)
        }, 500)
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    override fun isShowBack(): Boolean {
        return true
    }

    companion object {
        /**
         * Only manuscriptType is required; the defaults open a new, non-edit screen with no model
         * and an empty subject id.
         */
        fun start(
            context: Context,
            manuscriptType: String,
            draftSolicitationType: String = "",
            manuscriptModel: ManuscriptModel? = null,
            isEdit: Boolean = false
        ) {
            val intent = Intent(context, WriteManuscriptActivity::class.java)
            intent.putExtra("is_edit", isEdit)
            intent.putExtra("draft_solicitation_type", draftSolicitationType)
            intent.putExtra("manuscript_type", manuscriptType)
            intent.putExtra("manuscript_model", manuscriptModel)
            context.startActivity(intent)
        }
    }
}
