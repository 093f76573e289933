/*
 * Network interceptor that rewrites each response's Cache-Control header before OkHttp stores or
 * returns it: max-age 0 while a connection exists, otherwise max-age of seven days.
 */
package com.custom.baselib.network

import com.custom.baselib.utils.NetworkUtil

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

//设置缓存
class CacheInterceptorOnNet : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // With max-age 0, a cached copy counts as stale at once, so online requests go back to the
        // server.
        return if (NetworkUtil.isConnected()) {
            val cacheControl = CacheControl.Builder()
                .maxAge(0, TimeUnit.SECONDS)
                .build()
            response.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .removeHeader("Pragma")
                .build()
        } else {
            val cacheControl = CacheControl.Builder()
                .maxAge(7, TimeUnit.DAYS)
                .build()
            response.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .removeHeader("Pragma")
                .build()
        }
    }
}
