/*
 * Adds Kotlin extension helpers for views, JSON parsing and screen metrics. Click throttling
 * stores the last accepted click time in each view's tag, so singleClick and lastClickTime share
 * state per view. List parsing hands Gson a ParameterizedTypeImpl, because the element type is
 * lost to erasure at runtime.
 */
package com.gartatec.soft.gx.ghy.common

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.gartatec.soft.gx.ghy.App
import com.google.gson.Gson

//获取TextView 内容，并去除两端空格
fun TextView.getContent() = this.text.toString().trim()
fun EditText.getContent() = this.text.toString().trim()

/**
 * 避免重复点击
 */

fun <T : View> T.singleClick(time: Long = 800, block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // Checkable views skip the time check, so every click on them runs block. For other views
        // with the default 800, a click 500 ms after the last accepted one is ignored.
        if ((currentTimeMillis - lastClickTime) > time
            || this is Checkable
        ) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}

/**
 * The time is kept in the view's own tag, so each view is throttled on its own, and a new view
 * starts at 0.
 */
var <T : View> T.lastClickTime: Long
    get() = (getTag(1766613352) as? Long) ?: 0
    set(value) {
        setTag(1766613352, value)
    }
inline fun <reified T> Gson.fromJson(json: String): T =
    this.fromJson(json, T::class.java)

inline fun <reified T> String.toBeanList(): List<T> {
    //拿到泛型中的参数类型
    val gson = Gson()
    // The reified T becomes the element class of a List<T> type.
    return gson.fromJson(this, ParameterizedTypeImpl(T::class.java)) as List<T>
}

/**
 * 获取屏幕的像素密度
 */
val dp: Float
    get() {
        val metrics = Resources.getSystem().displayMetrics
        return metrics.density
    }

val dpi: Int
    get() {
        // Truncates the density, so 2.75 becomes 2.
        return dp.toInt()
    }

fun getDrawable(drawRes: Int): Drawable? {
    return ContextCompat.getDrawable(App.instance, drawRes)
}
