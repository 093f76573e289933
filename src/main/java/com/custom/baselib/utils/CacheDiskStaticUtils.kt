/*
 * Kotlin facade over utilcode's CacheDiskStaticUtils, imported under an alias because it has the
 * same name as this object. Each method forwards its key and value unchanged to the library's
 * static method of the same name.
 */
package com.custom.baselib.utils

import java.io.Serializable

import org.json.JSONArray

import com.blankj.utilcode.util.CacheDiskStaticUtils as Cache

/**
 * 磁盘缓存，交给 utilcode 的 CacheDiskStaticUtils
 */
object CacheDiskStaticUtils {

    fun getString(key: String): String? = Cache.getString(key)

    fun getString(key: String, defaultValue: String): String = Cache.getString(key, defaultValue)

    fun getJSONArray(key: String): JSONArray? = Cache.getJSONArray(key)

    fun getSerializable(key: String): Any? = Cache.getSerializable(key)

    fun put(key: String, value: String) = Cache.put(key, value)

    fun put(key: String, value: JSONArray) = Cache.put(key, value)

    fun put(key: String, value: Serializable) = Cache.put(key, value)

    fun remove(key: String): Boolean = Cache.remove(key)
}
