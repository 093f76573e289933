/*
 * Shows the signed-in user's profile (avatar, nickname, real name, sex) from the cached
 * `App.instance.myUserInfo` and lets the user edit each field. Nickname and real name are edited
 * in `UpdateActivity`, and the returned value comes back through `onActivityResult`. Sex is sent
 * directly through `MyUtils.updateUserInfo`. The avatar is picked with PictureSelector (camera or
 * gallery), uploaded as multipart, and then the user info is fetched again to get the new avatar.
 * Real name and sex are editable only while `memberInfo` is null, and `loadUserInfo` hides the
 * matching arrow icons otherwise.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.custom.baselib.model.BaseResponse
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.common.GlideEngine
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.getLastClickTime
import com.gartatec.soft.gx.ghy.common.setLastClickTime
import com.gartatec.soft.gx.ghy.network.Api
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File
import kotlinx.android.synthetic.main.layout_my_info.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class MyInfoActivity : BaseActivityImpl() {

    override fun getContentRes(): Int = R.layout.layout_my_info

    override fun isShowBack(): Boolean = true

    override fun init() {
        setTitle("个人信息")
        // each listener ignores clicks repeated within 800 ms
        view_head.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views skip the time check, so every click on them passes; the stored
            // timestamp is what the next click is compared against.
            if (currentTimeMillis - view_head.getLastClickTime() > 800 || view_head is Checkable) {
                view_head.setLastClickTime(currentTimeMillis)
                showUpdateHeadDialog()
            }
        }
        view_nc.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view_nc.getLastClickTime() > 800 || view_nc is Checkable) {
                view_nc.setLastClickTime(currentTimeMillis)
                startUpdate("昵称", "nickname")
            }
        }
        view_name.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view_name.getLastClickTime() > 800 || view_name is Checkable) {
                view_name.setLastClickTime(currentTimeMillis)
                // When `memberInfo` is set, the click is swallowed silently, matching the hidden
                // arrow icon from `loadUserInfo`.
                if (App.instance.myUserInfo?.memberInfo == null) startUpdate("姓名", "realName")
            }
        }
        view_sex.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view_sex.getLastClickTime() > 800 || view_sex is Checkable) {
                view_sex.setLastClickTime(currentTimeMillis)
                // The dialog index is zero-based but the server value is shifted by one: the first
                // item sends 1, the second sends 2.
                if (App.instance.myUserInfo?.memberInfo == null) showSingleDialog(R.array.sexArray) { item, _ ->
                    updateSex(item + 1)
                }
            }
        }
        loadUserInfo()
    }

    private fun loadUserInfo() {
        val userInfo = App.instance.myUserInfo
        if (null != userInfo) {
            // A null avatar is loaded as an empty string instead of being skipped.
            Phoenix.with(my_info_sdv).load(userInfo.avatar ?: "")
            my_info_nc.text = userInfo.nickName
            my_info_name.text = userInfo.realName
            my_info_sex.text = App.instance.sex
        }
        // This runs even when `userInfo` is null; the safe call then yields null, so the arrow
        // icons are shown.
        if (userInfo?.memberInfo != null) {
            right_icon3.visibility = View.GONE
            right_icon4.visibility = View.GONE
        } else {
            right_icon3.visibility = View.VISIBLE
            right_icon4.visibility = View.VISIBLE
        }
    }

    override fun initData() {

    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    /**
     * On success, the string returned by the server is stored as the cached user's sex and
     * persisted. The screen is then redrawn, and the sex label is read from `App.instance.sex`.
     * Both callbacks hide the loading indicator.
     */
    private fun updateSex(sex: Int) {
        showLoading()
        MyUtils.updateUserInfo(this, "sex", sex.toString(), { msg: String, bean: String ->
            hideLoading()
            toastNormal("修改成功")
            val myUserInfo = App.instance.myUserInfo
            myUserInfo?.sex = bean
            App.instance.updateUserInfo(myUserInfo)
            loadUserInfo()
        }) { errorMsg: String ->
            hideLoading()
            toastError(errorMsg)
        }
    }

    private fun showUpdateHeadDialog() {
        showSingleDialog(R.array.selectPhotoItems) { position, _ ->
            takePhoto(position)
        }
    }

    private fun takePhoto(position: Int) {
        // Only positions 0 and 1 act; any other position from the dialog does nothing.
        when (position) {
            0 -> openCamera()
            1 -> choosePhoto()
        }
    }

    private fun openCamera() {
        // Both permissions are required. The rationale callback proceeds immediately, so the
        // system prompt repeats without an explanation. A denial and a never-ask-again both end in
        // the same error toast.
        withPermissionsCheck(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::openCameraFailed,
            onNeverAskAgain = ::openCameraFailed
        ) {
            // Produces a square crop with a circular overlay, compressed to PNG. The result
            // arrives in `onActivityResult` under `REQUEST_CAMERA`.
            PictureSelector
                .create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .isCompress(true)
                .showCropGrid(false)
                .circleDimmedLayer(true)
                .imageFormat(".png")
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.REQUEST_CAMERA)
        }
    }

    private fun openCameraFailed() {
        toastError("没有相机权限!")
    }

    private fun requestPermission(request: PermissionRequest) {
        request.proceed()
    }

    private fun choosePhoto() {
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::choosePhotoFailed,
            onNeverAskAgain = ::choosePhotoFailed
        ) {
            // Exactly one image must be chosen; the gallery can also take a photo itself. The
            // result returns under `CHOOSE_REQUEST`.
            PictureSelector
                .create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isEnableCrop(true)
                .isCompress(true)
                .circleDimmedLayer(true)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    private fun choosePhotoFailed() {
        toastError("没有文件读写权限!")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST,
                PictureConfig.REQUEST_CAMERA -> {
                    val mSelectList = PictureSelector.obtainMultipleResult(data)
                    // Both pickers enable compression, so the compressed path of the first
                    // selection is uploaded.
                    val file = File(mSelectList[0].compressPath)
                    updateHead(file)
                }
                // `KEY_KEY_NAME` from the result decides which label changes. Only the label is
                // set here; unknown keys are ignored.
                UpdateActivity.REQUEST_CODE -> {
                    if (null != data) {
                        val keyName = data.getStringExtra(UpdateActivity.KEY_KEY_NAME)
                        val value = data.getStringExtra(UpdateActivity.RESULT_VALUE)
                        when (keyName) {
                            "nickname" -> my_info_nc.text = value
                            "realName" -> my_info_name.text = value
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun updateHead(file: File) {
        // The file goes out as a form part named "avatar", keeping its own file name.
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("avatar", file.name, requestFile)
        // If the upload throws, the handler hides the loading shown inside the block and toasts
        // the message, and the refetch below never runs.
        launch(CustomExceptionHandler {
            hideLoading()
            toastError(it.msg)
        }) {
            showLoading()
            // The upload response is discarded; reaching the next line counts as success.
            withContext(io) { HttpRepository.getApiService(Api::class.java).updateHead(body) }
            hideLoading()
            toastNormal("修改成功")
            // The avatar is refreshed from the server's user info rather than from the local file.
            getUserInfo()
        }
    }

    private fun getUserInfo(): Job {
        // The empty handler drops failures silently, leaving the cached user and the old avatar
        // unchanged.
        return launch(CustomExceptionHandler { }) {
            val response: BaseResponse<UserInfo> =
                withContext(io) { HttpRepository.getApiService(Api::class.java).getUserInfo() }
            val data = response.data
            if (null != data) {
                App.instance.updateUserInfo(data)
                Phoenix.with(my_info_sdv).load(data.avatar)
            }
        }
    }

    /**
     * `keyName` selects the field on the server side of `UpdateActivity`, and `onActivityResult`
     * reads it back from the result.
     */
    private fun startUpdate(title: String, keyName: String) {
        val intent = Intent(mContext, UpdateActivity::class.java)
        intent.putExtra(UpdateActivity.KEY_TITLE, title)
        intent.putExtra(UpdateActivity.KEY_KEY_NAME, keyName)
        startActivityForResult(intent, UpdateActivity.REQUEST_CODE)
    }


}
