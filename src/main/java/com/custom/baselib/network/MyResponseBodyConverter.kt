/*
 * Reads the whole response body as text, logs it as JSON and checks its status code. Only then
 * does it deserialize the text into the target type. Codes 0, 200 and 201 pass, and any other code
 * throws CustomException carrying the code and message.
 */
package com.custom.baselib.network

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter

/**
 * 响应体转换器，校验返回码
 */
class MyResponseBodyConverter<T>(var gson: Gson, var type: Type) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T? {
        // string() consumes the body, so the text is kept in one variable and reused for logging,
        // the check and parsing.
        val jsonStr = value.string()

        Logger.json(jsonStr)

        checkCode(jsonStr)
        return gson.fromJson<T>(jsonStr, type)
    }

    /**
     * 校验状态码
     */
    private fun checkCode(jsonStr: String) {
        val jsonObject = JsonParser().parse(jsonStr).asJsonObject
        val code = jsonObject.getAsJsonPrimitive("code").asInt
        // A missing or JSON-null msg becomes an empty string, so CustomException always gets a
        // non-null message.
        val msg = if (jsonObject.get("msg") == null || jsonObject.get("msg").isJsonNull) "" else jsonObject.get("msg").asString
        if (0 == code || 200 == code || 201 == code) {
            return
        } else {
            throw CustomException(code, msg)
        }
    }
}
