/*
 * Shows a modal progress dialog with a bar scaled from 0 to 100 and a text label. The views are
 * bound in onCreate(), which runs on the first show. Calls to setProgress() or setPercent() before
 * that do nothing, because the view fields are still null.
 */
package com.gartatec.soft.gx.ghy.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.gartatec.soft.gx.ghy.R

class MyProgressDialog(
    context: Context,
    themeResId: Int = R.style.MyDialogStyle,
) :
    Dialog(context, themeResId) {
    private var pb: ProgressBar? = null
    private var tvPercent: TextView? = null

    fun setProgress(progress: Int) {
        pb?.progress = progress
    }

    fun setPercent(percent: Int) {
        // Example: 42 is shown as "42/100%".
        tvPercent?.text=  "$percent/100%"
    }

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.layout_my_progress_dialog, null)
        pb = layout.findViewById(R.id.item_pb)
        pb?.max = 100
        tvPercent = layout.findViewById(R.id.tv_percent)
        setContentView(layout)
    }
}
