/*
 * Lets the user edit one user field, named by the caller, and sends the new text through
 * MyUtils.updateUserInfo. The caller passes the field key and the screen title as intent extras.
 * On success the cached App user is patched, and the activity finishes with RESULT_OK, the
 * returned value and the key. On failure it stays open and shows the error message.
 */
package com.gartatec.soft.gx.ghy.module.main_my

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.common.MyUtils
import com.gartatec.soft.gx.ghy.common.getContent
import com.gartatec.soft.gx.ghy.common.singleClick
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl

/**
 *  修改姓名，昵称
 */
class UpdateActivity : BaseActivityImpl() {

    /**
     * These are extra names shared with callers: KEY_KEY_NAME and KEY_TITLE are read on entry, and
     * RESULT_VALUE and KEY_KEY_NAME are written into the result intent.
     */
    companion object {
        const val KEY_KEY_NAME = "key_name"
        const val KEY_TITLE = "title"
        const val RESULT_VALUE = "result"
        const val REQUEST_CODE = 1108
    }

    private var keyName = ""
    private var topTitle = ""

    override fun getContentRes(): Int = R.layout.layout_user_update

    override fun isShowBack(): Boolean = true

    override fun initData() {
        // The key is sent as the field name to updateUserInfo, and it also picks which local field
        // updateLocalUserInfo changes.
        keyName = intent.getStringExtra(KEY_KEY_NAME)
        topTitle = intent.getStringExtra(KEY_TITLE)
    }

    override fun init() {
        findViewById<EditText>(R.id.et_content).requestFocus()
        setTitle(topTitle)
        tvSave?.visibility = View.VISIBLE
        // Saving is started only from the save text view, which init makes visible.
        tvSave?.singleClick(800L) {
            save()
        }
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

    fun save() {
        val et = findViewById<EditText>(R.id.et_content)
        // Empty input stops here with a prompt built from the title, so no loading indicator or
        // request starts.
        if (et.getContent().isEmpty()) {
            toastError("请输入$topTitle")
            return
        }
        showLoading()
        MyUtils.updateUserInfo(
            this@UpdateActivity,
            keyName,
            findViewById<EditText>(R.id.et_content).getContent(), { _, value ->
                hideLoading()
                // 修改成功
                toastNormal("修改成功")
                // This runs before finish so the shared App user copy matches the server. It reads
                // the EditText again rather than the value passed back by the request.
                updateLocalUserInfo()
                val intent = Intent()
                // The caller gets both the new value and the key, so one result handler can tell
                // which field changed.
                intent.putExtra(RESULT_VALUE, value)
                intent.putExtra(KEY_KEY_NAME, keyName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, {
                // Loading is hidden on both the success and failure paths.
                hideLoading()
                // 修改失败
                toastError(it)
            })
    }

    // 更新本地UserInfo
    private fun updateLocalUserInfo() {
        val userInfo = App.instance.myUserInfo
        // Only the nickname and realName keys change the local copy. Any other key leaves its
        // fields as they were, but still passes the object to updateUserInfo.
        when (keyName) {
            "nickname" -> {
                userInfo?.nickName = findViewById<EditText>(R.id.et_content).getContent()
            }
            "realName" -> {
                userInfo?.realName = findViewById<EditText>(R.id.et_content).getContent()
            }
        }
        App.instance.updateUserInfo(userInfo)
    }

}
