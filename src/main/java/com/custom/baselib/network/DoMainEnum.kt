package com.custom.baselib.network

/**
 * 域名环境：CLOSE_BETA 内部预览，OFFICIAL 线上
 */
enum class DoMainEnum {
    CLOSE_BETA, OFFICIAL
}
