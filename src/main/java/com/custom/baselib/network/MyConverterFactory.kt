/*
 * Retrofit converter factory sharing one Gson: every response type, whatever its annotations, goes
 * to MyResponseBodyConverter, and every request body goes to MyRequestBodyConverter.
 */
package com.custom.baselib.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 转换器工厂：响应体校验返回码，请求体转 json
 */
class MyConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = MyResponseBodyConverter<Any>(gson, type)

    /**
     * The Gson adapter is looked up for each declared parameter type, so each body is serialized
     * by that type.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = MyRequestBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
}
