package com.pribelio.sdk.utils

import com.pribelio.sdk.encoder.FFmpegCommandExecutor
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Java-facing convenience API kept as a tiny facade.
 */
object FFmpegCmd {
    private val TAG = FFmpegCmd::class.java.simpleName

    // Commands run one at a time on a dedicated "ffmpeg-cmd" thread.
    private val ffmpegDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ffmpeg-cmd")
    }.asCoroutineDispatcher()
    private val mutex = Mutex()

    @JvmStatic
    fun execute(commands: Array<String>, listener: OnHandleListener?) {
        executeAsyncForJava(commands, listener)
    }

    @JvmStatic
    fun executeAsyncForJava(commands: Array<String>, listener: OnHandleListener?) {
        // Keep Java-friendly: convert array -> command string
        val command = formatCommand(commands)
        GlobalScope.launch(ffmpegDispatcher) {
            // withLock holds the lock across any suspension inside the block, so a second command
            // cannot start on this thread while the first one is suspended.
            mutex.withLock {
                var executor: FFmpegCommandExecutor? = null
                var isSuccess = false
                val msg = try {
                    executor = FFmpegCommandExecutor()
                    // Progress is scaled and truncated, so 0.456 becomes 45.
                    val result = executor.execute(command, 0L) { progress, _, speed ->
                        listener?.onProgress((progress * 100).toInt(), speed.toInt())
                    }
                    isSuccess = result is FFmpegCommandExecutor.ExecuteResult.Success
                    result.logs
                } catch (exc: Throwable) {
                    exc.message ?: exc.javaClass.simpleName
                } finally {
                    executor?.release()
                }
                // Called exactly once per command, after release, even when executing throws. msg
                // holds the logs on failure as well as on success.
                listener?.onEnd(isSuccess, msg)
            }
        }
    }

    private fun formatCommand(commandArray: Array<String>): String {
        if (commandArray.isEmpty()) return ""
        // Remove empty/whitespace-only tokens
        val tokens = commandArray.filter { it.isNotBlank() }.toMutableList()

        // If first token is "ffmpeg", drop it
        if (tokens.isNotEmpty() && tokens[0].equals("ffmpeg", ignoreCase = true)) {
            // Only a leading "ffmpeg" token is dropped, matched case-insensitively.
            tokens.removeAt(0)
        }

        // Quote only tokens that include whitespace or quotes, escaping single-quotes properly
        return tokens.joinToString(" ") { token -> quoteIfNeeded(token) }.trim()
    }

    internal fun quoteIfNeeded(arg: String): String {
        // Tokens containing double quotes are single-quoted too, so they are passed through
        // literally.
        val needsQuoting = arg.any { it.isWhitespace() || it == '\'' || it == '"' }
        if (!needsQuoting) return arg
        // Escape single quotes for bash single-quoted strings: ' => '"'"'
        val escaped = arg.replace("'", "'\"'\"'")
        return "'$escaped'"
    }
}
