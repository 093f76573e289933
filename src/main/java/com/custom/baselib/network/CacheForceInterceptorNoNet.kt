/*
 * OkHttp interceptor that rewrites the request to be answered only from the HTTP cache when
 * NetworkUtil reports no connection; requests made while online pass through unchanged.
 */
package com.custom.baselib.network

import com.custom.baselib.utils.NetworkUtil

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

//无网络时强制使用缓存
class CacheForceInterceptorNoNet : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetworkUtil.isConnected()) {
            request = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
        }
        return chain.proceed(request)
    }
}
