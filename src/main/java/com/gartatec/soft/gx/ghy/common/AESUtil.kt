package com.gartatec.soft.gx.ghy.common

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES 加密。Output is standard Base64 without line breaks; the backend decrypts with the same keys.
 */
object AESUtil {

    /** Key for the step-challenge link's code parameter. */
    const val AES_KEY = "gxghy-step-key16"

    private const val APP_KEY = "gxghy-app-key-16"
    private const val APP_IV = "gxghy-app-iv-016"

    /**
     * 密码加密：AES/CBC/PKCS5Padding with the app key and IV.
     */
    fun appCBCEncrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(APP_KEY.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(APP_IV.toByteArray(Charsets.UTF_8))
        )
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * AES/ECB/PKCS5Padding with the UTF-8 bytes of [key], which must be 16, 24 or 32 bytes long.
     */
    fun encrypt(content: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
