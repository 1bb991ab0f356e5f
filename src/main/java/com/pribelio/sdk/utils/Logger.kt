package com.pribelio.sdk.utils

import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Structured logging system
 */
object Logger {

    private const val DEFAULT_TAG = "VideoEditorSDK"

    // ---- File logging (off until init() is called) ----
    // To enable: Logger.init(context.getExternalFilesDir(null)) before use.

    private const val MAX_BYTES = 10 * 1024 * 1024L  // 10 MB rotation

    /**
     * Volatile so that init() on one thread is seen by loggers on others. Null means file logging
     * is off.
     */
    @Volatile private var logFile: File? = null

    /**
     * One thread runs every append and rotation, so lines never interleave and tsFormat is only
     * used there. Daemon, so queued lines may be lost when the process exits.
     */
    private val fileExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { run ->
            Thread(run, "sdk-error-logger").apply { isDaemon = true }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; only the file thread touches it.
     */
    private val tsFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }

    /**
     * Initialize file logging.
     * Call once with your app's log directory, e.g.:
     * `Logger.init(getExternalFilesDir(null))`
     */
    @JvmStatic
    fun init(dir: File) {
        try {
            // The mkdirs result is ignored. If the directory is never created, each append fails
            // inside the task and is dropped.
            if (!dir.exists()) dir.mkdirs()
            logFile = File(dir, "sdk-error.log")
        } catch (_: Throwable) {}
    }

    /**
     * Append one line to the log file on a dedicated background thread.
     * MUST never block the calling thread and MUST never propagate exceptions.
     */
    private fun appendToFileAsync(level: Char, tag: String, msg: String, throwable: Throwable?) {
        // The file is captured at call time, so a later init() does not redirect lines already
        // queued.
        val f = logFile ?: return
        try {
            fileExecutor.execute {
                try {
                    // Once the file passes 10 MB (10,485,760 bytes), it becomes "sdk-error.log.1",
                    // replacing any older one. The size is checked before the append, so a file
                    // can exceed the limit by one entry.
                    if (f.length() > MAX_BYTES) {
                        val old = File(f.parentFile, f.name + ".1")
                        if (old.exists()) old.delete()
                        f.renameTo(old)
                    }
                    val sb = StringBuilder(256)
                    sb.append(tsFormat.format(Date()))
                    sb.append(' ').append(level).append('/')
                    sb.append(tag).append(": ").append(msg).append('\n')
                    if (throwable != null) {
                        sb.append(
                            StringWriter()
                                .also { throwable.printStackTrace(PrintWriter(it)) }
                        ).append('\n')
                    }
                    // Each entry opens, appends and closes the file.
                    f.appendText(sb.toString())
                } catch (_: Throwable) {
                    // file logging is best-effort; never crash on IO issues
                }
            }
        } catch (_: Throwable) {
            // RejectedExecutionException etc — ignore
        }
    }

    // ---- Tag-based wrappers ----

    @JvmStatic fun d(tag: String, msg: String) { Log.d(tag, msg) }
    /**
     * d and v only go to logcat; e, i and w are also written to the file.
     */
    @JvmStatic fun e(tag: String, msg: String) { Log.e(tag, msg); appendToFileAsync('E', tag, msg, null) }
    @JvmStatic fun i(tag: String, msg: String) { Log.i(tag, msg); appendToFileAsync('I', tag, msg, null) }
    @JvmStatic fun v(tag: String, msg: String) { Log.v(tag, msg) }
    @JvmStatic fun w(tag: String, msg: String) { Log.w(tag, msg); appendToFileAsync('W', tag, msg, null) }

    // Tag + Throwable variants
    @JvmStatic fun d(tag: String, msg: String, e: Throwable?) { Log.d(tag, msg, e) }
    @JvmStatic fun e(tag: String, msg: String, e: Throwable?) {
        Log.e(tag, msg, e)
        // Flatten throwable stack into the message so the file carries full context
        val sw = StringWriter()
        if (e != null) {
            e.printStackTrace(PrintWriter(sw))
        }
        appendToFileAsync('E', tag, "$msg\n$sw", e)
    }
    @JvmStatic fun i(tag: String, msg: String, e: Throwable?) { Log.i(tag, msg, e); appendToFileAsync('I', tag, msg, e) }
    @JvmStatic fun v(tag: String, msg: String, e: Throwable?) { Log.v(tag, msg, e) }
    @JvmStatic fun w(tag: String, msg: String, e: Throwable?) { Log.w(tag, msg, e); appendToFileAsync('W', tag, msg, e) }
    /**
     * A null throwable is written as an empty message.
     */
    @JvmStatic fun w(tag: String, e: Throwable?) {
        Log.w(tag, e)
        // android.util.Log.w(tag, Throwable) flattens the stack itself; mirror that to file
        appendToFileAsync('W', tag, e?.message ?: "", e)
    }

    // ---- Default-tag wrappers ----

    @JvmStatic fun d(msg: String) { Log.d(DEFAULT_TAG, msg) }
    @JvmStatic fun e(msg: String) { Log.e(DEFAULT_TAG, msg); appendToFileAsync('E', DEFAULT_TAG, msg, null) }
    @JvmStatic fun i(msg: String) { Log.i(DEFAULT_TAG, msg); appendToFileAsync('I', DEFAULT_TAG, msg, null) }
    @JvmStatic fun v(msg: String) { Log.v(DEFAULT_TAG, msg) }
    @JvmStatic fun w(msg: String) { Log.w(DEFAULT_TAG, msg); appendToFileAsync('W', DEFAULT_TAG, msg, null) }
}
