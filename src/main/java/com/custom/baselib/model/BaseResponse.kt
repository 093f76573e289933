package com.custom.baselib.model

/**
 * 接口统一返回体 {code, msg, data}
 */
class BaseResponse<T>(var code: Int = 0, var msg: String = "", var data: T? = null)
