/*
 * Runs the launch screen. The agreement dialog appears unless a consent value is already cached on
 * disk. After consent the SDK is initialized; then, or straight away on later launches, a
 * coroutine waits three seconds and opens MainActivity with the incoming "push_data" extra, and
 * this screen finishes.
 */
package com.gartatec.soft.gx.ghy.ui.activity

import android.content.Intent
import android.os.Handler

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.gx.ghy.App
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl
import com.gartatec.soft.gx.ghy.module.main.MainActivity
import com.gartatec.soft.gx.ghy.weight.AgreementDialog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivityImpl() {

    override fun getContentRes(): Int = R.layout.layout_splash
    override fun isShowBack(): Boolean = false
    override fun init() {
        setTitleVisible(false)
        showYsDialog()
    }

    override fun initData() {
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }

    private fun jumpMain() {
        Intent(this, MainActivity::class.java).apply {
            // The extra is copied whether or not it exists, so MainActivity may receive null.
            putExtra("push_data", intent.getStringExtra("push_data"))
            startActivity(this)
            // Finishing removes the splash from the back stack, so Back from the main screen does
            // not return here.
            finish()
        }
    }

    private fun showYsDialog() {
        val ysContent: String? =
            CacheDiskStaticUtils.getString(AgreementDialog.AGREEMENT_FIRST)
        // A missing or empty value means consent was never given. The dialog's confirm button
        // stores a non-empty value under the same key.
        if (ysContent.isNullOrEmpty()) {
            val dialog = AgreementDialog(mContext) {
                // With zero delay, initSdk and toNext run on a later pass of this thread's message
                // loop, after the dialog's click handler has returned.
                Handler().postDelayed(
                    { App.instance.initSdk(); toNext() }, 0
                )

            }
            dialog.show()
        } else {
            toNext()
        }
    }

    private fun toNext() {
        launch(CustomExceptionHandler {
            // errors are ignored; the splash simply stays
        }) {
            withContext(io) {
                delay(3 * 1000)
            }
            // Runs only after the three-second delay completes.
            jumpMain()
        }
    }

}
