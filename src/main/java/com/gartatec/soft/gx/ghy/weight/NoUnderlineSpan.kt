package com.gartatec.soft.gx.ghy.weight

import android.text.TextPaint
import android.text.style.UnderlineSpan

/**
 * Removes the underline a ClickableSpan draws over the same range.
 */
class NoUnderlineSpan : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
