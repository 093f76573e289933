package com.gartatec.soft.gx.ghy.weight.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the lines [getDivider] gives for each item: the right line in the space to the item's
 * right, the bottom line in the space below it (running under the right line too).
 */
abstract class Y_DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /**
     * 获取分割线, or null for none.
     *
     * @param position adapter position of the item
     */
    abstract fun getDivider(position: Int): Y_Divider?

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val divider = getDivider(position)
        outRect.set(0, 0, px(divider?.rightLine?.widthDp), px(divider?.bottomLine?.widthDp))
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val divider = getDivider(position) ?: continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.left - params.leftMargin
            val top = child.top - params.topMargin
            val right = child.right + params.rightMargin
            val bottom = child.bottom + params.bottomMargin
            val rightWidth = px(divider.rightLine?.widthDp)
            divider.rightLine?.let {
                paint.color = it.color
                c.drawRect(
                    right.toFloat(),
                    (top + px(it.startPaddingDp)).toFloat(),
                    (right + rightWidth).toFloat(),
                    (bottom - px(it.endPaddingDp)).toFloat(),
                    paint
                )
            }
            divider.bottomLine?.let {
                paint.color = it.color
                c.drawRect(
                    (left + px(it.startPaddingDp)).toFloat(),
                    bottom.toFloat(),
                    (right + rightWidth - px(it.endPaddingDp)).toFloat(),
                    (bottom + px(it.widthDp)).toFloat(),
                    paint
                )
            }
        }
    }

    // dp to px, at least 1 px for any line wider than 0.
    private fun px(dp: Float?): Int {
        if (dp == null || dp <= 0f) return 0
        return maxOf(1, (dp * density + 0.5f).toInt())
    }
}
