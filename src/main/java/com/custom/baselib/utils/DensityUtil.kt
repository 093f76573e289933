/*
 * Converts between dp and pixels and reads screen size and density from display metrics. dp2px
 * uses the platform TypedValue conversion and truncates to Int. px2Dp divides by density and keeps
 * the fraction.
 */
package com.custom.baselib.utils

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

object DensityUtil {

    fun dp2px(ctx: Context, dpValue: Float): Int {
        // toInt truncates: 1.5dp at density 1.5 gives 2.25, which becomes 2 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, ctx.resources.displayMetrics).toInt()
    }

    fun px2Dp(ctx: Context, pxValue: Float): Float {
        val scale: Float = ctx.resources.displayMetrics.density
        return pxValue / scale
    }

    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // Width comes from the default display via WindowManager, while height comes from the
        // context's resource metrics.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    fun getScreenHeight(ctx: Context): Int {
        val metrics: DisplayMetrics = ctx.resources.displayMetrics
        return metrics.heightPixels
    }

    fun getDensity(ctx: Context): Float = ctx.resources.displayMetrics.density
}
