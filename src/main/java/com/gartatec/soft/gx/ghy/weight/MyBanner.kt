package com.gartatec.soft.gx.ghy.weight

import android.content.Context
import android.util.AttributeSet
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

/**
 * Banner with the setDelayTime name for the auto-play interval.
 */
class MyBanner<T, BA : BannerAdapter<T, *>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Banner<T, BA>(context, attrs, defStyleAttr) {

    /**
     * Time in ms each page stays before the banner moves on.
     */
    fun setDelayTime(delayTime: Long): MyBanner<T, BA> {
        setLoopTime(delayTime)
        return this
    }
}
