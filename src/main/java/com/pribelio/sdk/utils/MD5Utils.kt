/*
 * Hashes the string's UTF-8 bytes with MD5 into 32 lowercase hex characters, or returns its
 * decimal hashCode if MD5 fails.
 */
package com.pribelio.sdk.utils

import java.security.MessageDigest

/**
 * MD5 工具。
 */
object MD5Utils {
    /** 32 字符 lowercase hex；按 UTF-8 编码。 */
    fun md5(s: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(s.toByteArray(Charsets.UTF_8))
            val sb = StringBuilder(HEX_DIGITS.length * 2)
            for (b in digest) {
                // Mask to 0..255 so a negative byte such as -1 indexes as 255 and prints "ff".
                val v = b.toInt() and 0xFF
                sb.append(HEX_DIGITS[v ushr 4])
                sb.append(HEX_DIGITS[v and 0x0F])
            }
            sb.toString()
        } catch (_: Exception) {
            // 兜底用 hashCode 的十进制字符串
            s.hashCode().toString()
        }
    }

    private const val HEX_DIGITS = "0123456789abcdef"
}
