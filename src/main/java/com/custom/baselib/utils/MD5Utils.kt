/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters.
 */
package com.custom.baselib.utils

import java.security.MessageDigest

object MD5Utils {

    /** 32 位小写 MD5 */
    fun encode(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
