/*
 * Hashes the string's UTF-8 bytes with MD5 into 32 lowercase hex digits. %02x keeps the leading
 * zero of each byte.
 */
package com.zennedor.baselib.utils

import java.security.MessageDigest

object MD5Utils {
    /**
     * MD5，小写十六进制
     */
    fun encode(str: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
