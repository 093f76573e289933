package com.gartatec.soft.gx.ghy.weight.divider

import androidx.annotation.ColorInt

/**
 * The lines drawn around one item; a null side draws nothing.
 */
class Y_Divider(val rightLine: SideLine?, val bottomLine: SideLine?) {

    /**
     * One side line; sizes in dp. The paddings shorten the line at its start (left/top) and end
     * (right/bottom).
     */
    class SideLine(
        @ColorInt val color: Int,
        val widthDp: Float,
        val startPaddingDp: Float,
        val endPaddingDp: Float
    )
}
