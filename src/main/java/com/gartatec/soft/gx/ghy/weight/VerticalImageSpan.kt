/*
 * Image span centred on the text's vertical middle rather than its baseline. getSize reports the
 * span's width and rewrites the line metrics around the font's centre, and draw shifts the canvas
 * to that same centre before drawing the drawable.
 */
package com.gartatec.soft.gx.ghy.weight

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan centred on the text line instead of sitting on the baseline.
 */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val rect = drawable.bounds
        if (fm != null) {
            // Grows the line to the icon's height, split evenly above and below the text centre.
            val fontFm = paint.fontMetricsInt
            val fontHeight = fontFm.descent - fontFm.ascent
            val centerY = fontFm.ascent + fontHeight / 2
            // With ascent -40 and descent 10, fontHeight is 50 and centerY is -15, so a 30 px icon
            // gives ascent -30 and descent 0.
            fm.ascent = centerY - rect.height() / 2
            fm.top = fm.ascent
            fm.descent = centerY + rect.height() / 2
            fm.bottom = fm.descent
        }
        // Uses bounds.right rather than width(), so a left offset in the bounds also adds space
        // before the next character.
        return rect.right
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        canvas.save()
        val fontFm = paint.fontMetricsInt
        // y is the baseline, and (descent + ascent) / 2 is the text centre relative to it. Going
        // half the image height up from there places the image top.
        val transY = y + (fontFm.descent + fontFm.ascent) / 2 - drawable.bounds.height() / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
