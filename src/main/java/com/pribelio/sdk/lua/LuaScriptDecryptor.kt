/*
 * Turns a script file path into Lua source text and caches the result per path. read loads the raw
 * bytes and passes them to toScriptText. That step keeps the bytes as UTF-8 when they already look
 * like Lua, and otherwise tries the native routine that the object's initializer loads once.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.utils.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object LuaScriptDecryptor {

    private const val TAG = "LuaScriptDecryptor"

    /**
     * Stays false if the library fails to load, and then toScriptText never calls nativeDecrypt.
     */
    private var nativeAvailable = false

    init {
        try {
            System.loadLibrary("ffmpegdecoder")
            nativeAvailable = true
        } catch (e: Throwable) {
            Logger.e(TAG, "load native failed", e)
        }
    }

    private external fun nativeDecrypt(bytes: ByteArray): ByteArray?

    private val cache = ConcurrentHashMap<String, String>()

    /**
     * This is a keyword check, not a parse: any text that contains one of these substrings counts
     * as Lua, and empty text never does.
     */
    private fun looksLikeLua(s: String): Boolean {
        if (s.isEmpty()) return false
        return s.contains("function") || s.contains("local") || s.contains("return") ||
            s.contains("onLayout") || s.contains("onEffect") || s.contains("onColorText")
    }

    // Plain text is used as is; block-aligned data that isn't readable Lua goes through native decryption.
    private fun toScriptText(bytes: ByteArray): String {
        val utf8Like = try {
            String(bytes, Charsets.UTF_8)
        } catch (_: Exception) {
            ""
        }
        if (looksLikeLua(utf8Like)) return utf8Like
        // Native decryption is tried only on lengths of at least 16 that are multiples of 16; for
        // example, 48 bytes qualify and 50 do not. Otherwise the raw UTF-8 text is returned.
        if (!nativeAvailable || bytes.size < 16 || bytes.size % 16 != 0) return utf8Like
        val plain = try {
            nativeDecrypt(bytes)
        } catch (e: Throwable) {
            Logger.e(TAG, "native decrypt failed", e)
            null
        }
        if (plain != null) {
            val t = String(plain, Charsets.UTF_8)
            if (looksLikeLua(t)) return t
        }
        return utf8Like
    }

    fun read(path: String): String {
        if (path.isEmpty()) return ""
        // Every successful read is cached, including fallback text, and entries are never removed.
        // A failed read returns empty without caching, so the next call tries the file again.
        cache[path]?.let { return it }
        val bytes = try {
            File(path).readBytes()
        } catch (e: Exception) {
            Logger.e(TAG, "read failed: $path", e)
            return ""
        }
        val out = toScriptText(bytes)
        cache[path] = out
        return out
    }
}
