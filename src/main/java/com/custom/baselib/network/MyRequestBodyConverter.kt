/*
 * Turns a value into a Retrofit request body by writing it as JSON through the given Gson
 * TypeAdapter into an in-memory okio buffer. The bytes are then sent with the content type
 * application/json and UTF-8.
 */
package com.custom.baselib.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter

import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer

import retrofit2.Converter

/**
 * 请求体转换器
 */
class MyRequestBodyConverter<T>(private var gson: Gson, var adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
    /**
     * 请求数据初始化
     */
    private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    private val UTF_8 = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody? {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the writer flushes characters still held in the OutputStreamWriter into the
        // buffer, so the buffer must not be read before this call.
        jsonWriter.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }


}
