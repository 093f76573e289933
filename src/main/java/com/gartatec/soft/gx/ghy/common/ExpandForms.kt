package com.gartatec.soft.gx.ghy.common

import android.view.View
import android.widget.TextView

/*
 * The call forms other files use for the helpers in ExpandUtils.kt. Each pair that shares a JVM
 * signature gets its own @JvmName.
 */

//TextView 内容，去除两端空格
val TextView.content: String
    @JvmName("contentOf") get() = text.toString().trim()

fun getContent(view: TextView): String = view.content

fun getDpi(): Int = dpi

/**
 * Same view tag as [lastClickTime].
 */
@JvmName("lastClickTimeOf")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("putLastClickTime")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}

fun View.getLastClickTime(): Long = lastClickTime

fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}
