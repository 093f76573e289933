/*
 * Builds Retrofit service proxies. Each getApiService call creates a new Retrofit and
 * OkHttpClient, but all clients share one disk cache. Application interceptors run in the order
 * they are added: logging, then CacheForceInterceptorNoNet, then HeaderInterceptor.
 * CacheInterceptorOnNet runs on the network side, on responses before they are cached.
 */
package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

object HttpRepository {
    private const val DEFAULT_TIMEOUT: Long = 30

    /**
     * The base URL is read from the application at every call, so later calls pick up a changed
     * domain.
     */
    fun <T> getApiService(service: Class<T>): T {
        return  Retrofit.Builder()
            .baseUrl(BaseApplication.baseApp.getDoMainUrl())
            .client(provideOkHttpClient())
            .addConverterFactory(MyConverterFactory(GsonBuilder().create()))
            .build().create(service)
    }
    /**
     * provide OkHttpClient
     * @return OkHttpClient
     */
    private fun provideOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.cache(getCache())
        // Added first, the logger sees the request before HeaderInterceptor adds the timestamp,
        // token and sign headers.
        builder.addInterceptor(provideLoggingInterceptor())
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // 设置缓存
        builder.addNetworkInterceptor(CacheInterceptorOnNet())
        builder.addInterceptor(CacheForceInterceptorNoNet())
        //添加header拦截器
        builder.addInterceptor(HeaderInterceptor())
        return builder.build()
    }
    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // HEADERS logs request and response lines and headers but not bodies.
        logging.level = HttpLoggingInterceptor.Level.HEADERS
        return logging
    }
    // One cache for every client: the cache allows a single instance per directory.
    private val httpCache: Cache by lazy {
        // A 50 MiB cache in the app's external cache directory.
        Cache(BaseApplication.baseApp.externalCacheDir, 50 * 1024 * 1024.toLong())
    }
    private fun getCache(): Cache {
        return httpCache
    }
}
