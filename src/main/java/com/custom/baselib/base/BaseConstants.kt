package com.custom.baselib.base

/**
 * @Description: 常量
 */
object BaseConstants {

    /**
     * 正式网关
     */
    const val HOST_SITE_HTTPS = "https://gateway.portal.example:8843/gbs/api/"

    /**
     * 测试网关地址
     */
    const val TEST_HOST_SITE_HTTPS = "https://gateway-test.vendor.example/gbs/api/"

    /**
     * 正式   H5网址
     */
    const val HOST_H5 = "https://h5.portal.example:8843/"

    /**
     * 测试  H5网址
     */
    const val HOST_H5_TEST = "https://h5-test.vendor.example/"

    /**
     * PHP 接口正式地址
     */
    const val HOST_PHP = "https://php.portal.example:8843/index.php?"

    /**
     * PHP 接口测试地址
     */
    const val HOST_PHP_TEST = "https://php-test.vendor.example/php/index.php?"

    /**
     * App 图片缓存文件夹名称
     */
    const val APP_IMAGE = "fresco_cache_img"

    /**
     * 用户信息本地缓存
     */
    const val USER_CACHE_KEY = "cache_user_key"

    /**
     * 咨询点击状态
     */
    const val INFORMATION_CLICK_STATUS = "information_status"


}
