/*
 * Describes List<clz> as a generic type, so Gson can build a list whose element class is only
 * known at runtime. It has no owner type.
 */
package com.gartatec.soft.gx.ghy.common

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(val clz: Class<*>) : ParameterizedType {
    override fun getRawType(): Type = List::class.java

    override fun getActualTypeArguments(): Array<out Type> {
        return arrayOf(clz)
    }

    override fun getOwnerType(): Type? {
        return null
    }

}
