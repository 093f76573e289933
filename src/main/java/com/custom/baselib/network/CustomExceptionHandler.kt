/*
 * Coroutine exception handler that maps whatever a coroutine throws to a CustomException with a
 * code and a user message, then passes it to the onError callback given at construction.
 */
package com.custom.baselib.network

import com.google.gson.JsonParseException

import java.io.IOException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import org.json.JSONException

import retrofit2.HttpException

/**
 * 协程异常处理：任何异常都转成 CustomException 交给 onError
 */
class CustomExceptionHandler(private val onError: (CustomException) -> Unit) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        // An existing CustomException passes through unchanged, and an HTTP error keeps its
        // status, so a 404 becomes code 404. Anything unmatched gets the inner error code.
        onError(
            when (exception) {
                is CustomException -> exception
                is HttpException -> CustomException(exception.code(), "服务器异常")
                is JsonParseException, is JSONException -> CustomException(CustomException.INNER_ERROR_CODE, "数据解析异常")
                is IOException -> CustomException(CustomException.CODE, "网络连接失败，请检查网络")
                else -> CustomException(CustomException.INNER_ERROR_CODE, "未知错误")
            }
        )
    }
}
