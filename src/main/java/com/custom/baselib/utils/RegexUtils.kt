/*
 * The match covers the whole input, so surrounding spaces or a country prefix make it fail.
 */
package com.custom.baselib.utils

object RegexUtils {

    /** 简单手机号校验：1 开头的 11 位数字 */
    fun isMobileSimple(input: CharSequence): Boolean = Regex("^1\\d{10}$").matches(input)
}
