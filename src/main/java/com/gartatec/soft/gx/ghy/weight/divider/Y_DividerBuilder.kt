/*
 * Collects an optional right SideLine and an optional bottom SideLine and hands them to a new
 * Y_Divider in create. Passing isHave false clears that side, so the last call for a side wins,
 * and a side never set stays null.
 */
package com.gartatec.soft.gx.ghy.weight.divider

import androidx.annotation.ColorInt

class Y_DividerBuilder {

    private var rightLine: Y_Divider.SideLine? = null
    private var bottomLine: Y_Divider.SideLine? = null

    fun setRightSideLine(
        isHave: Boolean,
        @ColorInt color: Int,
        widthDp: Float,
        startPaddingDp: Float,
        endPaddingDp: Float
    ): Y_DividerBuilder {
        rightLine = if (isHave) Y_Divider.SideLine(color, widthDp, startPaddingDp, endPaddingDp) else null
        return this
    }

    fun setBottomSideLine(
        isHave: Boolean,
        @ColorInt color: Int,
        widthDp: Float,
        startPaddingDp: Float,
        endPaddingDp: Float
    ): Y_DividerBuilder {
        bottomLine = if (isHave) Y_Divider.SideLine(color, widthDp, startPaddingDp, endPaddingDp) else null
        return this
    }

    /**
     * Each call makes a new Y_Divider from the current lines, so the builder can be reused.
     */
    fun create(): Y_Divider {
        return Y_Divider(rightLine, bottomLine)
    }
}
