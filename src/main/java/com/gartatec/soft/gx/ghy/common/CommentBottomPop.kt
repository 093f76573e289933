/*
 * Bottom sheet where the user types a comment and sends it. Pressing send checks the text, calls
 * start, then posts the comment through the API on the IO dispatcher inside the caller's scope. A
 * failure reaches the error callback through the exception handler's message. On success the sheet
 * closes and success receives the text.
 */
package com.gartatec.soft.gx.ghy.common

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import com.custom.baselib.network.CustomExceptionHandler
import com.gartatec.soft.gx.ghy.R
import com.gartatec.soft.gx.ghy.network.Api
import com.custom.baselib.network.HttpRepository
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommentBottomPop(ctx: Context, private val scope: CoroutineScope, private val commentType: Int, private val id: String, private val start: () -> Unit, private val success: (String) -> Unit, private val error: (String) -> Unit) : BottomPopupView(ctx) {

    override fun getImplLayoutId(): Int {
        return R.layout.layout_float_editor
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_cancel).singleClick {
            dismiss()
        }
        val et_write = findViewById<EditText>(R.id.et_write)
        et_write.isFocusable = true
        et_write.requestFocus()
        findViewById<ImageView>(R.id.iv_send).singleClick {
            // Empty input is reported through error without calling start or the API.
            if (getContent(et_write).isEmpty()) {
                error("请输入评论")
                return@singleClick
            }
            start()
            // The success lambda ignores its argument; the outer success gets the field's text,
            // read again at that moment.
            writeComment(scope, id, commentType, getContent(et_write), {
                dismiss()
                success(getContent(et_write))
            }, {
                error(it)
            })
        }
    }

    private fun writeComment (scope: CoroutineScope, resId: String, commentType: Int, content: String,  success: (String) -> Unit, error: (String) -> Unit):Job {
        // Any exception in the launched block goes to this handler, so success runs only when the
        // API call returns without throwing.
        return scope.launch(CustomExceptionHandler {
            error(it.msg)
        }) {
            withContext(Dispatchers.IO) {
                HttpRepository.getApiService(Api::class.java).writeComment(resId, content, commentType)
            }
            success(content)
        }
    }

}
