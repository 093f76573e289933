/*
 * Signs every outgoing request. POST and PUT form bodies gain a platform field, multipart bodies
 * are rebuilt as form-data, and then timestamp, token and sign headers are added. intercept
 * rebuilds the request first and passes that rebuilt request to getSign, so the signature covers
 * the added platform field. getSign collects parameter names and values from the query string,
 * form fields, non-file multipart parts or a JSON body. It adds the timestamp, sorts the names and
 * hashes the joined pairs with SIGN_CODE. getParamContent serves getSign by reading a body into
 * memory as UTF-8 text.
 */
package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.MD5Utils
import com.custom.baselib.utils.MyLog

import java.util.Locale

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

import org.json.JSONException
import org.json.JSONObject

/**
 * header拦截器
 */

class HeaderInterceptor : Interceptor {
    /**
     * Appended after the sorted name=value pairs just before hashing, so changing it changes every
     * sign value.
     */
    val SIGN_CODE = "YOUR_SIGN_CODE"
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The builder is reused after the body swap below, so it already holds the rebuilt body
        // when the headers are added.
        val oldBuilder: Request.Builder = request.newBuilder()
        val method = request.method()

        //不管是get还是post请求，都是包装成新的request
        when (method) {
            "GET" -> {
                // The URL is copied unchanged, so a GET request keeps its query string as sent.
                val newUrl = request.url().newBuilder()
                    .build()
                request = oldBuilder.url(newUrl).build()
            }
            "POST", "PUT" -> {
                val body: RequestBody? = request.body()
                // Body types other than form and multipart, such as JSON, stay untouched because
                // oldBuilder already holds the original body.
                if (body is FormBody) {
                    val formBodyBuilder = FormBody.Builder()
                    val size = body.size()
                    for (i in 0 until size) {
                        // addEncoded copies the already-encoded pairs as they are, so values are
                        // not percent-encoded a second time.
                        formBodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))
                    }
                    val newBody = formBodyBuilder
                        .add("platform", "android")
                        .build()
                    when (method) {
                        "POST" -> {
                            request = oldBuilder.post(newBody).build()
                        }
                        "PUT" -> {
                            request = oldBuilder.put(newBody).build()
                        }
                    }
                } else if (body is MultipartBody) {
                    val parts = body.parts()
                    val builder = MultipartBody.Builder()
                    // Every part is copied into a new FORM-type body, which OkHttp gives a fresh
                    // boundary.
                    builder.setType(MultipartBody.FORM)
                    for (part in parts) {
                        builder.addPart(part)
                    }
                    when (method) {
                        "POST" -> {
                            request = oldBuilder.post(builder.build()).build()
                        }
                        "PUT" -> {
                            request = oldBuilder.put(builder.build()).build()
                        }
                    }

                }
            }
        }


        // The same timestamp string goes into both the header and the signature, so the two always
        // match.
        val timestamp = CommonUtils.getDateStr("yyyyMMddHHmmss")
        oldBuilder.addHeader("timestamp", timestamp)
        // With no user signed in, the token header is sent empty.
        val token = BaseApplication.baseApp.getToken()
        oldBuilder.addHeader("token", token)
        // Only whether a token exists is logged, never its value.
        MyLog.d("请求头token:" + if (token.isEmpty()) "" else "***")
        // Signing the rebuilt request, not the caller's, makes fields added above count toward the
        // sign.
        val sign = getSign(request, timestamp, token)
        oldBuilder.addHeader("sign", sign)
        // Sets the body again on the builder. For GET the body is null, which OkHttp accepts for
        // that method.
        oldBuilder.method(method, request.body())
        val newRequest = oldBuilder.build()

        return chain.proceed(newRequest)
    }

    /**
     * 获取sign验证码
     */
    private fun getSign(request: Request, time: String, token: String): String {
        val sb = StringBuilder()
        val method = request.method()
        val stringNames: MutableList<String> = ArrayList()
        val paramValueMap = HashMap<String, String>()
        when (method) {
            "GET" -> {
                // The names come from a set, so each distinct name is lowercased once.
                val set = request.url().queryParameterNames()
                for (s in set) {
                    stringNames.add(s.toLowerCase(Locale.CHINA))
                }
                for (i in stringNames.indices) {
                    val key = request.url().queryParameterName(i).toLowerCase(Locale.CHINA)
                    val value = request.url().queryParameterValue(i)
                    // Values are keyed by the lowercased name, so a later parameter whose name
                    // differs only in case overwrites an earlier one.
                    paramValueMap[key] = value
                }
            }
            "POST" -> {
                val body = request.body()
                if (body is FormBody) {
                    val size = body.size()
                    for (i in 0 until size) {
                        stringNames.add(body.encodedName(i).toLowerCase(Locale.CHINA))
                        // Names keep their encoded form but values are decoded. For example, the
                        // field "a b"="x y" is signed as "a%20b=x y".
                        paramValueMap[body.encodedName(i).toLowerCase(Locale.CHINA)] = body.value(i)
                    }
                } else if (body is MultipartBody) {
                    val parts = body.parts()
                    for (part in parts) {
                        val mHeaders = part.headers()
                        if (mHeaders == null) {
                            continue
                        } else {
                            val headerNames = mHeaders.names()
                            val size = headerNames.size
                            for (i in 0 until size) {
                                val header = mHeaders.value(i)
                                // A part's Content-Disposition header such as form-data;
                                // name="age" is reduced to age once the prefix and quotes are
                                // stripped.
                                if (header.contains("form-data; name=")) {
                                    var head = header.replace("form-data; name=", "")
                                    head = head.replace("\"","")
                                    // File parts carry filename= in that header and are left out
                                    // of the signature.
                                    if (!head.contains("filename=")) {
                                        stringNames.add(head.toLowerCase(Locale.CHINA))
                                        paramValueMap[head.toLowerCase(Locale.CHINA)] =
                                            getParamContent(part.body())

                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any other body is parsed as a JSON object. Its top-level keys are lowercased
                    // in the map, and stringNames is then rebuilt from the map keys so that keys
                    // differing only in case appear once.
                    val paramContent = getParamContent(request.body())
                    try {
                        val jsonObject = JSONObject(paramContent)
                        val keys: Iterator<*> = jsonObject.keys()
                        while (keys.hasNext()) {
                            stringNames.add(keys.next() as String)
                        }
                        for (string in stringNames) {
                            paramValueMap[string.toLowerCase(Locale.CHINA)] = jsonObject.optString(string)
                        }
                        stringNames.clear()
                        stringNames.addAll(paramValueMap.keys)
                    } catch (e: JSONException) {
                        // For an empty or non-JSON body no parameters are collected, and the sign
                        // covers only the timestamp and SIGN_CODE.
                        e.printStackTrace()
                    }
                }
            }

            "PUT" -> {
                val body = request.body()
                if (body is FormBody) {
                    val size = body.size()
                    for (i in 0 until size) {
                        stringNames.add(body.encodedName(i).toLowerCase(Locale.CHINA))
                        paramValueMap[body.encodedName(i).toLowerCase(Locale.CHINA)] = body.value(i)
                    }
                } else if (body is MultipartBody) {
                    val parts = body.parts()
                    for (part in parts) {
                        val mHeaders = part.headers()
                        if (mHeaders == null) {
                            continue
                        } else {
                            val headerNames = mHeaders.names()
                            val size = headerNames.size
                            for (i in 0 until size) {
                                val header = mHeaders.value(i)
                                // Here a header is skipped when it contains "file" anywhere, which
                                // is a broader test than the filename= check in the POST branch.
                                if(header.contains("file")) continue
                                if (header.contains("form-data; name=")) {
                                    var head = header.replace("form-data; name=", "")
                                    head = head.replace("\"","")
                                        stringNames.add(head.toLowerCase(Locale.CHINA))
                                        paramValueMap[head.toLowerCase(Locale.CHINA)] =
                                            getParamContent(part.body())

                                }
                            }
                        }
                    }
                } else {
                    val paramContent = getParamContent(request.body())
                    try {
                        val jsonObject = JSONObject(paramContent)
                        val keys: Iterator<*> = jsonObject.keys()
                        while (keys.hasNext()) {
                            stringNames.add(keys.next() as String)
                        }
                        for (string in stringNames) {
                            // Unlike the POST branch, JSON keys keep their original case in the
                            // map here.
                            paramValueMap[string] = jsonObject.optString(string)
                        }
                        stringNames.clear()
                        stringNames.addAll(paramValueMap.keys)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The timestamp always joins the signed names. If a request field is also named timestamp,
        // the name is listed twice and both entries print the header time.
        stringNames.add("timestamp")
        paramValueMap["timestamp"] = time
        //按字母升序排序
        stringNames.sort()
        for (stringName in stringNames) {
            val paramValue = paramValueMap[stringName]
            sb.append(stringName).append("=").append(paramValue)
        }
        sb.append(SIGN_CODE)
        // The joined string is hashed with MD5Utils.encode and the result is upper-cased.
        return MD5Utils.encode(sb.toString()).toUpperCase(Locale.CHINA)
    }

    /**
     * 读取请求体内容
     */
    private fun getParamContent(body: RequestBody?): String {
        // The whole body is copied into an in-memory buffer. A null body yields an empty string.
        val buffer = Buffer()
        body?.writeTo(buffer)
        return buffer.readUtf8()
    }


}
