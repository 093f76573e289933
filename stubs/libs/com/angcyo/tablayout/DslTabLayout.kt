// Stand-in for DslTabLayout (com.github.angcyo:DslTabLayout, not served by any registry): a tab bar whose children
// are the tabs. Tapping a tab selects it; the selected tab takes the config's colours, scale and bold text, and the
// tabIndicator's drawable is drawn under it. Tabs of their own width scroll sideways when they don't fit.
// ViewPager1Delegate / ViewPager2Delegate keep the selected tab and a pager's page in step.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.abs
import kotlin.math.floor

class DslTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /** Each tab takes an equal share of the width; otherwise each keeps its own width. */
    var itemIsEquWidth = false
        @JvmName("itemIsEquWidthSet") set(value) {
            field = value
            requestLayout()
        }

    /** The app calls this form too; the same as setting itemIsEquWidth. */
    fun setItemIsEquWidth(equWidth: Boolean) {
        itemIsEquWidth = equWidth
    }

    var drawIndicator = true
        set(value) {
            field = value
            invalidate()
        }

    val tabIndicator = DslTabIndicator()

    val tabLayoutConfig = DslTabLayoutConfig()

    /** The selected tab, -1 while there are no tabs. */
    var currentItemIndex = -1
        private set

    var viewPagerDelegate: ViewPagerDelegate? = null

    /** Where the indicator stands, in tabs; between two while a pager scrolls. */
    private var indicatorPosition = 0f
    private var scrollToSelected = false
    private var lastTouchX = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    init {
        setWillNotDraw(false)
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        tabLayoutConfig.config()
        updateTabs()
    }

    /**
     * Selects tab index. onSelectItemView may refuse it; onSelectIndexChange hears of it when notify is set; a tab the
     * user picked also moves the pager.
     */
    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        if (index < 0 || index >= childCount) return
        val fromIndex = currentItemIndex
        val reselect = fromIndex == index
        if (!reselect && tabLayoutConfig.onSelectItemView.invoke(getChildAt(index), index, true, fromUser)) return
        currentItemIndex = index
        // The indicator jumps straight to the new tab here, while the DslTabLayout library
        // animates it across from the old tab when a tab is selected.
        indicatorPosition = index.toFloat()
        updateTabs()
        scrollToSelected = true
        requestLayout()
        if (notify) tabLayoutConfig.onSelectIndexChange.invoke(fromIndex, listOf(index), reselect, fromUser)
        if (fromUser && !reselect) viewPagerDelegate?.onSetCurrentItem(fromIndex, index)
    }

    /** A pager is between page position and the next, offset (0 to 1) of the way. */
    fun onPageScrolled(position: Int, offset: Float) {
        if (childCount == 0) return
        indicatorPosition = (position + offset).coerceIn(0f, (childCount - 1).toFloat())
        updateTabs()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), notify = true, fromUser = true) }
        if (currentItemIndex < 0) {
            currentItemIndex = 0
            indicatorPosition = 0f
        }
        updateTabs()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (currentItemIndex >= childCount) {
            currentItemIndex = if (childCount > 0) childCount - 1 else -1
            indicatorPosition = currentItemIndex.coerceAtLeast(0).toFloat()
        }
    }

    /** Colours, bold text, icon tint and scale of each tab for the selection and indicator position. */
    private fun updateTabs() {
        val config = tabLayoutConfig
        for (i in 0 until childCount) {
            val tab = getChildAt(i)
            val selected = i == currentItemIndex
            val text = tab as? TextView ?: firstOf(tab, TextView::class.java)
            val hasColor = if (selected) config.hasTabSelectColor() else config.hasTabDeselectColor()
            val color = if (selected) config.tabSelectColor else config.tabDeselectColor
            if (text != null) {
                if (hasColor) text.setTextColor(color)
                if (config.tabEnableTextBold) {
                    text.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                }
            }
            if (hasColor && config.tabEnableIcoColor) firstOf(tab, ImageView::class.java)?.setColorFilter(color)
            val weight = if (config.tabEnableGradientScale) {
                (1f - abs(indicatorPosition - i)).coerceIn(0f, 1f)
            } else {
                if (selected) 1f else 0f
            }
            val scale = config.tabMinScale + (config.tabMaxScale - config.tabMinScale) * weight
            tab.scaleX = scale
            tab.scaleY = scale
        }
        invalidate()
    }

    private fun <T : View> firstOf(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) firstOf(view.getChildAt(i), type)?.let { return it }
        }
        return null
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val innerWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight).coerceAtLeast(0)
        val childHeightSpec = { child: View ->
            getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, child.layoutParams.height)
        }
        var maxHeight = 0
        var childrenWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidthSpec = if (itemIsEquWidth) {
                MeasureSpec.makeMeasureSpec(innerWidth / childCount, MeasureSpec.EXACTLY)
            } else {
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.layoutParams.width)
            }
            child.measure(childWidthSpec, childHeightSpec(child))
            maxHeight = maxOf(maxHeight, child.measuredHeight)
            childrenWidth += child.measuredWidth
        }
        val width = if (itemIsEquWidth || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(widthMeasureSpec)
        } else {
            resolveSize(childrenWidth + paddingLeft + paddingRight, widthMeasureSpec)
        }
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            resolveSize(maxHeight + paddingTop + paddingBottom, heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        val innerHeight = height - paddingTop - paddingBottom
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val top = paddingTop + (innerHeight - child.measuredHeight) / 2
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            left += child.measuredWidth
        }
        if (scrollToSelected) {
            scrollToSelected = false
            // This jumps at once to centre the selected tab, clamped to the scroll range, while
            // the library scrolls there smoothly.
            getChildAt(currentItemIndex)?.let { tab ->
                scrollTo((tab.left + tab.width / 2 - width / 2).coerceIn(0, maxScrollX()), 0)
            }
        } else if (scrollX > maxScrollX()) {
            scrollTo(maxScrollX(), 0)
        }
    }

    private fun maxScrollX(): Int {
        val contentRight = if (childCount == 0) 0 else getChildAt(childCount - 1).right + paddingRight
        return (contentRight - width).coerceAtLeast(0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (maxScrollX() > 0 && abs(ev.x - lastTouchX) > touchSlop) {
                dragging = true
                lastTouchX = ev.x
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                return maxScrollX() > 0
            }
            MotionEvent.ACTION_MOVE -> {
                scrollTo((scrollX + lastTouchX - ev.x).toInt().coerceIn(0, maxScrollX()), 0)
                lastTouchX = ev.x
            }
            // Lifting the finger ends the drag where it stands, with no fling, unlike the library,
            // which keeps the tabs moving with the finger's speed.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val drawable = tabIndicator.indicatorDrawable
        if (!drawIndicator || drawable == null || currentItemIndex < 0 || childCount == 0) return
        val first = floor(indicatorPosition).toInt().coerceIn(0, childCount - 1)
        val second = (first + 1).coerceAtMost(childCount - 1)
        val fraction = indicatorPosition - first
        val centerX = lerp(centerOf(first), centerOf(second), fraction)
        val indicatorWidth = lerp(indicatorWidthOf(first, drawable.intrinsicWidth),
            indicatorWidthOf(second, drawable.intrinsicWidth), fraction)
        val indicatorHeight = if (tabIndicator.indicatorHeight > 0) tabIndicator.indicatorHeight else
            drawable.intrinsicHeight.coerceAtLeast(0)
        // The indicator always sits on the bottom edge, shifted by indicatorYOffset, whatever
        // indicatorStyle holds, while the library can also draw it along the top for other styles.
        val bottom = height - paddingBottom + tabIndicator.indicatorYOffset
        drawable.setBounds((centerX - indicatorWidth / 2).toInt(), bottom - indicatorHeight,
            (centerX + indicatorWidth / 2).toInt(), bottom)
        drawable.draw(canvas)
    }

    private fun lerp(from: Float, to: Float, fraction: Float) = from + (to - from) * fraction

    private fun centerOf(index: Int): Float = getChildAt(index).let { (it.left + it.right) / 2f }

    private fun indicatorWidthOf(index: Int, intrinsicWidth: Int): Float {
        val tab = getChildAt(index)
        return when (val width = tabIndicator.indicatorWidth) {
            LayoutParams.MATCH_PARENT -> tab.width.toFloat()
            LayoutParams.WRAP_CONTENT -> {
                val text = tab as? TextView ?: firstOf(tab, TextView::class.java)
                text?.paint?.measureText(text.text.toString())
                    ?: if (intrinsicWidth > 0) intrinsicWidth.toFloat() else tab.width.toFloat()
            }
            else -> width.toFloat()
        }
    }
}
