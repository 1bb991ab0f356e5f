package com.pribelio.sdk.audio

import com.pribelio.sdk.composition.AVDecoderType
import com.pribelio.sdk.decoder.AudioDecoder
import com.pribelio.sdk.decoder.FFmpegAudioDecoder
import com.pribelio.sdk.decoder.MediaCodecAudioDecoder
import com.pribelio.sdk.utils.Logger
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * Pool for reusing [AudioDecoder] instances across the app.
 * The same path returns a pooled instance when available (LIFO), otherwise a new one is created.
 * Call [recycle] when releasing a decoder, [clear] on full release.
 */
object AudioDecoderPool {
    private const val TAG = "AudioDecoderPool"

    /**
     * One deque per path; push and pop make it LIFO. ArrayDeque is not thread-safe, so every
     * access locks on the deque itself.
     */
    private val pool = ConcurrentHashMap<String, ArrayDeque<AudioDecoder>>()

    // Paths for which no decoder could be initialized (treated as having no audio track)
    private val noAudioTrackPaths = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    /**
     * Release all pooled decoders and clear the pool.
     */
    fun clear() {
        Logger.d(TAG, "Clearing AudioDecoderPool")
        pool.entries.forEach { (key, queue) ->
            synchronized(queue) {
                while (queue.isNotEmpty()) {
                    queue.pop().release()
                }
                pool.remove(key, queue)
            }
        }
        // 清除缓存
        noAudioTrackPaths.clear()
    }

    /**
     * Obtain a decoder for [path]: returns a pooled instance if available, otherwise creates a new one.
     * The caller is responsible for calling [recycle] when done so the instance can be reused.
     *
     * @param path Audio file path.
     * @param decoderType Preferred decoder type (default AUTO: MediaCodec first, fallback FFmpeg).
     * @param preferFFmpeg Whether FFmpeg is preferred when [decoderType] is AUTO (default false). When true, try FFmpeg first, then MediaCodec.
     * @return A ready-to-use [AudioDecoder], or null if no decoder could be initialized (e.g. no audio track).
     */
    fun obtain(
        path: String,
        decoderType: AVDecoderType = AVDecoderType.AUTO,
        preferFFmpeg: Boolean = false
    ): AudioDecoder? {
        //  Fast Path，如果知道这个文件没有声音，直接秒拒绝
        if (noAudioTrackPaths.contains(path)) {
            // A path stays rejected here for every decoder type until clear() runs.
            return null
        }

        // This lookup ignores decoderType and preferFFmpeg, so a reused decoder may be a different
        // implementation than requested.
        pool[path]?.let { queue ->
            synchronized(queue) {
                if (queue.isNotEmpty()) {
                    Logger.d(TAG, "Reusing pooled AudioDecoder for $path")
                    return queue.pop()
                }
            }
        }

        Logger.d(TAG, "Creating new AudioDecoder for $path, type: $decoderType, preferFFmpeg=$preferFFmpeg")
        val creators: List<(String) -> AudioDecoder> = when (decoderType) {
            AVDecoderType.FFMPEG -> listOf { p -> FFmpegAudioDecoder(p) }
            AVDecoderType.MEDIA_CODEC -> listOf { p -> MediaCodecAudioDecoder(p) }
            AVDecoderType.AUTO -> if (preferFFmpeg) {
                listOf({ p -> FFmpegAudioDecoder(p) }, { p -> MediaCodecAudioDecoder(p) })
            } else {
                listOf({ p -> MediaCodecAudioDecoder(p) }, { p -> FFmpegAudioDecoder(p) })
            }
        }

        for (create in creators) {
            // Construction is outside the try, so a constructor exception reaches the caller and
            // the path is not remembered.
            val decoder = create(path)
            try {
                if (decoder.initialize()) return decoder
                Logger.w(TAG, "Decoder ${decoder.javaClass.simpleName} initialize returned false for $path")
            } catch (e: Exception) {
                Logger.w(TAG, "Decoder ${decoder.javaClass.simpleName} initialize failed for $path: ${e.message}")
            }
            // Reached on false or exception; each failed candidate is released before the next is
            // tried.
            decoder.release()
        }
        // Every candidate failed; the path is remembered so later calls return null without
        // constructing decoders.
        Logger.e(TAG, "Failed to initialize decoder for $path (no audio track?)")
        // 所有候选解码器都初始化失败，视为没有音轨，记住该路径
        noAudioTrackPaths.add(path)

        return null
    }

    /**
     * Return a decoder to the pool for reuse by the same [path].
     * Caller must not use [decoder] after this call.
     */
    fun recycle(path: String, decoder: AudioDecoder) {
        Logger.d(TAG, "Recycling AudioDecoder for $path")
        // Reset decoder state before pooling so reuse does not use stale data.
        try {
            decoder.reset()
        } catch (e: Exception) {
            // A reset failure is logged and the decoder is released instead of pooled.
            Logger.w(TAG, "decoder.reset() failed: ${e.message}")
            decoder.release()
            return
        }
        // computeIfAbsent yields a single shared deque per path even under concurrent recycles, so
        // locking on it holds.
        while (true) {
            val queue = pool.computeIfAbsent(path) { ArrayDeque() }
            synchronized(queue) {
                if (pool[path] === queue) {
                    queue.push(decoder)
                    return
                }
            }
        }
    }
}
