/*
 * Exports the input video reversed, running all the work on a background thread and reporting
 * through ExportListener. runExport opens the video decoder, sizes a muxer for one or two tracks,
 * then creates a video encoder, an optional audio encoder and an EGL window surface on the
 * encoder's input surface. It then starts an audio thread that encodes PCM in increasing time from
 * zero, and meanwhile writes video GOP by GOP from the last keyframe to the first, caching decoded
 * frames in a pool of FBO-backed textures. Every GL call runs through engine.runSynchronously. The
 * isCancelled and audioError flags are polled by both threads to stop early.
 */
package com.pribelio.sdk.composition

import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.EGLSurface
import android.opengl.GLES20
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.decoder.AdaptiveAudioDecoder
import com.pribelio.sdk.decoder.AdaptiveVideoDecoder
import com.pribelio.sdk.decoder.VideoDecoder
import com.pribelio.sdk.encoder.AudioEncoder
import com.pribelio.sdk.encoder.MuxerWrapper
import com.pribelio.sdk.encoder.VideoEncoder
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Exports a reversed copy of a video, decoding it GOP by GOP and caching frames in pooled GPU textures.
 */
class ReverseVideoExporter(private val inputVideoPath: String) {
    /**
     * Bitrates are in bits per second. AAC_FRAME_SAMPLES is the count of samples per channel that
     * the audio thread sends in each buffer.
     */
    private companion object {
        private const val AAC_FRAME_SAMPLES = 1024
        private const val AUDIO_FALLBACK_BITRATE = 256_000
        private const val AUDIO_MIN_BITRATE = 192_000
        private const val AUDIO_MAX_BITRATE = 320_000
        /**
         * GPU纹理缓存大小（字节）
         * 用于缓存已解码的帧纹理，以支持GOP内倒序播放
         */
        private const val TEXTURE_CACHE_BYTES = 96L * 1024 * 1024
        /**
         * Caps the pool size. At 1920x1080 the byte budget gives 100,663,296 / 8,294,400 = 12
         * textures, while at 640x360 it would give 109, which this clamps to 32.
         */
        private const val MAX_CACHED_FRAMES = 32L
    }

    /**
     * onProgress and onComplete are called on the export worker thread. onError is also called
     * there, except for a rejected concurrent export, where it runs on the caller's thread.
     */
    interface ExportListener {
        fun onProgress(progress: Float)
        fun onComplete(outputPath: String)
        fun onError(error: Exception)
    }

    /**
     * Pairs a texture with the FBO that renders into it, so a decoded frame can be copied in and
     * sampled later. Both names are deleted when GOP processing ends.
     */
    private data class PooledTexture(val textureId: Int, val fboId: Int)

    /**
     * getAndSet in export lets only one export run per instance at a time.
     */
    private val isExporting = AtomicBoolean(false)
    /**
     * Read by the video loops and the audio thread between frames. It is reset at the start of
     * each export.
     */
    private var isCancelled = AtomicBoolean(false)

    /**
     * Loops stop at their next flag check. runExport then deletes the partial output and throws
     * InterruptedException, which reaches the listener as onError.
     */
    fun cancel() {
        isCancelled.set(true)
    }

    /**
     * Returns at once, and the work runs on a new thread. Every exception, cancellation included,
     * becomes onError, and the finally block clears isExporting so a later export can start.
     */
    fun export(outputPath: String, listener: ExportListener) {
        if (isExporting.getAndSet(true)) {
            listener.onError(IllegalStateException("Export already in progress"))
            return
        }
        isCancelled.set(false)
        
        Thread {
            try {
                runExport(outputPath, listener)
            } catch (e: Exception) {
                Logger.e("ReverseVideoExporter", "Export failed", e)
                listener.onError(e)
            } finally {
                isExporting.set(false)
            }
        }.start()
    }

    /**
     * Resources are created in order: decoder, muxer, video encoder, audio encoder, then EGL
     * surface, shader and pool. They are released in nested finally blocks, so a failure at any
     * stage still frees what exists.
     */
    private fun runExport(outputPath: String, listener: ExportListener) {
        val engine = RenderEngine(RenderEngine.main)
        val decoder = AdaptiveVideoDecoder(engine, inputVideoPath)
        
        try {
            decoder.initialize()
            val inputVideoInfo = decoder.videoInfo ?: throw IllegalStateException("Cannot get video info from $inputVideoPath")
            
            val width = VideoEncoder.alignTo2(inputVideoInfo.width)
            val height = VideoEncoder.alignTo2(inputVideoInfo.height)
            val duration = inputVideoInfo.duration
            val frameRate = inputVideoInfo.frameRate
            // Microseconds per frame, using integer division, so 30 fps gives 33,333.
            val frameInterval = 1_000_000L / frameRate

            if (duration <= 0) throw IllegalStateException("Duration is 0")

            Logger.d("ReverseVideoExporter", "Starting reverse export: requested ${width}x${height} @ ${frameRate}fps, duration=${duration}us")

            // 检测音频轨道
            val hasAudioTrack = detectAudioTrack(inputVideoPath)
            Logger.d("ReverseVideoExporter", "Audio track detected: $hasAudioTrack")

            // Setup Audio Decoder (its encoder follows the video encoder)
            var audioDecoder: AdaptiveAudioDecoder? = null
            var audioEncoder: AudioEncoder? = null
            
            // A failed audio decoder is only logged. The export then continues with video alone
            // and a one-track muxer.
            if (hasAudioTrack) {
                val decoder = AdaptiveAudioDecoder(inputVideoPath)
                val decoderInitialized = decoder.initialize()
                if (!decoderInitialized) {
                    Logger.w("ReverseVideoExporter", "Failed to initialize audio decoder")
                } else {
                    Logger.d("ReverseVideoExporter", "Audio decoder initialized: ${decoder.sampleRate}Hz, ${decoder.channelCount} channels")
                    audioDecoder = decoder
                }
            }

            // Setup Encoder with appropriate track count: the audio track only when its decoder works
            val trackCount = if (audioDecoder != null) 2 else 1
            // The track count must be fixed here because the muxer is built before either encoder.
            val muxer = MuxerWrapper(outputPath, trackCount)
            // Uses four bits per pixel, clamped to 2–20 Mbps. 1280x720 gives 3,686,400, while
            // 640x360 gives 921,600, which is raised to 2,000,000.
            val bitRate = (width * height * 4).coerceAtLeast(2_000_000).coerceAtMost(20_000_000)
            
            val encoder = VideoEncoder(muxer, width, height, bitRate, frameRate)
            // The returned input surface is what the EGL window surface below wraps, so frames
            // drawn to it reach the encoder.
            val encoderInputSurface = encoder.initialize()
            
            // Get actual video size (may differ from requested size after alignment)
            val actualWidth = encoder.actualWidth
            val actualHeight = encoder.actualHeight
            if (actualWidth != width || actualHeight != height) {
                Logger.w("ReverseVideoExporter", "Encoder adjusted size: requested ${width}x${height}, using ${actualWidth}x${actualHeight}")
            }
            
            // The audio encoder shares the muxer with the video encoder. A nonpositive rate or
            // channel count from the decoder falls back to 44,100 Hz or 2 channels.
            if (audioDecoder != null) {
                val audioBitRate = resolveAudioBitrate(inputVideoPath)
                val sampleRate = if (audioDecoder.sampleRate > 0) audioDecoder.sampleRate else 44100
                val channelCount = if (audioDecoder.channelCount > 0) audioDecoder.channelCount else 2
                
                Logger.d("ReverseVideoExporter", "Audio encoder config: ${sampleRate}Hz, ${channelCount}ch, bitrate=$audioBitRate")
                audioEncoder = AudioEncoder(muxer, sampleRate, channelCount, audioBitRate)
            }

            val openGLHelper = engine.glHelper
            val shaderExecutor = OpenGLShaderExecutor(openGLHelper)
            // Kept outside the try so the cleanup block can destroy whatever surface was created.
            var encoderSurface: EGLSurface? = null

            try {
                val windowSurface = engine.runSynchronously {
                    engine.glHelper.createWindowSurface(encoderInputSurface)
                        ?: throw IllegalStateException("Cannot create reverse encoder EGL surface")
                }
                encoderSurface = windowSurface

                // Truncates, so 10 s at 30 fps gives 10,000,000 / 33,333 = 300. The fallback path
                // loops over 301 indices, which is why progress divides by totalFrames + 1.
                val totalFrames = (duration / frameInterval).toInt()
                Logger.d("ReverseVideoExporter", "Total frames to process: $totalFrames")

                var frameCount = 0

                // Shader Program
                val vertexShader = """
                    attribute vec4 aPosition;
                    attribute vec2 aTexCoord;
                    varying vec2 vTexCoord;
                    void main() {
                        gl_Position = aPosition;
                        vTexCoord = aTexCoord;
                    }
                """.trimIndent()

                // 使用标准的 2D 纹理着色器（纹理已转换为 RGBA）
                // 同时添加 Y 轴翻转以修复倒像问题
                val fragmentShader = """
                    precision mediump float;
                    varying vec2 vTexCoord;
                    uniform sampler2D uTexture;
                    void main() {
                        // Flip Y coordinate to fix upside-down rendering
                        vec2 flippedCoord = vec2(vTexCoord.x, 1.0 - vTexCoord.y);
                        gl_FragColor = texture2D(uTexture, flippedCoord);
                    }
                """.trimIndent()

                // This program flips Y when drawing to the encoder surface. The pool-copy program
                // in copyTextureToPooled samples without flipping.
                val programId = engine.runSynchronously { shaderExecutor.createShaderProgram(vertexShader, fragmentShader) }
                
                // 音频处理线程
                var audioTimeUs = 0L
                // Set by the audio thread on failure. Both video paths stop on it, and runExport
                // throws after the join.
                val audioError = AtomicBoolean(false)

                val audioThread = if (audioDecoder != null && audioEncoder != null) {
                    val sampleRate = if (audioDecoder.sampleRate > 0) audioDecoder.sampleRate else 44100
                    val channelCount = if (audioDecoder.channelCount > 0) audioDecoder.channelCount else 2
                    
                    Logger.d("ReverseVideoExporter", "Starting audio encoding thread")
                    
                    // Interleaved shorts in one AAC frame, so stereo gives 2,048.
                    val samplesPerBuffer = channelCount * AAC_FRAME_SAMPLES
                    // Rounds up the length of 1,024 samples in microseconds. At 44,100 Hz this is
                    // 23,220, and at 48,000 Hz it is 21,334.
                    val chunkDurationUs = (1024L * 1000000L + sampleRate - 1) / sampleRate
                    
                    Thread {
                        try {
                            // Asks the decoder for PCM at audioTimeUs, which only grows from zero
                            // up to the video duration.
                            while (audioTimeUs < duration && !isCancelled.get() && !audioError.get()) {
                                try {
                                    // Null or empty data becomes a full frame of silence, longer
                                    // data is cut to one AAC frame, and shorter data passes
                                    // through as it is.
                                    val pcmShorts = audioDecoder.getPCMData(audioTimeUs, chunkDurationUs)
                                    
                                    // Handle null returns and ensure minimum buffer size for AAC compatibility
                                    val processedShorts = if (pcmShorts == null || pcmShorts.isEmpty()) {
                                        // Return buffer with minimum frames for encoder
                                        ShortArray(samplesPerBuffer)
                                    } else if (pcmShorts.size > samplesPerBuffer) {
                                        // Trim buffer if too large
                                        pcmShorts.copyOf(samplesPerBuffer)
                                    } else {
                                        pcmShorts
                                    }
                                    
                                    if (processedShorts.isNotEmpty()) {
                                        // Packs the samples as 16-bit little-endian PCM at two
                                        // bytes per short. flip() then sets the limit so that
                                        // remaining() equals the byte count.
                                        val byteBuffer = ByteBuffer.allocateDirect(processedShorts.size * 2)
                                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                        for (s in processedShorts) byteBuffer.putShort(s)
                                        byteBuffer.flip()
                                        
                                        val size = byteBuffer.remaining()
                                        
                                        audioEncoder.encode(byteBuffer, size, audioTimeUs)
                                    }
                                    
                                    // Advances by the frames actually sent, truncating. 2,048
                                    // stereo shorts at 44,100 Hz add 23,219 µs, one less than the
                                    // rounded-up request length.
                                    val frames = (processedShorts.size / channelCount).coerceAtLeast(1)
                                    // This local duration hides the outer one only inside the loop
                                    // body; the while condition still reads the video duration.
                                    val duration = frames * 1000000L / sampleRate
                                    audioTimeUs += duration
                                } catch (e: Exception) {
                                    Logger.e("ReverseVideoExporter", "Audio processing failed at $audioTimeUs", e)
                                    throw e
                                }
                            }
                            // Reached after a normal loop exit, including on cancellation, but not
                            // after an exception.
                            audioEncoder.finish()
                            Logger.d("ReverseVideoExporter", "Audio encoding thread completed")
                        } catch (e: Exception) {
                            Logger.e("ReverseVideoExporter", "Audio thread failed", e)
                            // Stops the video loops at their next check, and the main thread turns
                            // this into a RuntimeException after joining.
                            audioError.set(true)
                        }
                    }.apply { start() }
                } else {
                    null
                }

                // 纹理池
                val avgFrameBytes = actualWidth.toLong() * actualHeight.toLong() * 4L
                val maxCacheFrames = (TEXTURE_CACHE_BYTES / avgFrameBytes).coerceIn(
                    1L,
                    MAX_CACHED_FRAMES
                ).toInt()
                val texturePool = mutableListOf<PooledTexture>()
                
                // Pool textures and FBOs are created on the engine's GL thread, since they are
                // used there later.
                engine.runSynchronously {
                    for (i in 0 until maxCacheFrames) {
                        val textureId = engine.glHelper.createTexture(actualWidth, actualHeight)
                        val fboId = engine.glHelper.createFBO(textureId, actualWidth, actualHeight)
                        texturePool += PooledTexture(textureId, fboId)
                    }
                }

                // GOP Processing
                try {
                    // The callback only counts frames for the final log line.
                    processGOPBatches(
                        decoder, totalFrames, frameInterval, openGLHelper, windowSurface, shaderExecutor,
                        programId, encoder, actualWidth, actualHeight, listener, texturePool,
                        audioError, engine
                    ) {
                        frameCount++
                    }

                    // Wait for audio thread to finish
                    try {
                        // Joining before encoder.finish means audio samples stop arriving before
                        // the video encoder finishes. An interrupt is only logged, and the
                        // audioError check is then skipped.
                        audioThread?.join()
                        if (audioError.get()) {
                            throw RuntimeException("Audio export failed")
                        }
                    } catch (e: InterruptedException) {
                        Logger.e("ReverseVideoExporter", "Interrupted waiting for audio thread", e)
                    }
                } finally {
                    // Frees the pool even when GOP processing throws, on the same GL thread that
                    // created it.
                    engine.runSynchronously {
                        for (item in texturePool) {
                            GLES20.glDeleteFramebuffers(1, intArrayOf(item.fboId), 0)
                            GLES20.glDeleteTextures(1, intArrayOf(item.textureId), 0)
                        }
                    }
                }
                
                Logger.d("ReverseVideoExporter", "Processed $frameCount frames, texture pool final size: ${texturePool.size}")

                // Only reached when processing and the audio join succeed. Cleanup in the finally
                // block still runs either way.
                encoder.finish()
            } finally {
                // Cleanup
                engine.runSynchronously {
                    // GL objects are released on the engine thread before the engine itself is
                    // shut down below.
                    shaderExecutor.release()
                    engine.glHelper.destroySurface(encoderSurface)
                }
                
                // The engine stops first, then the encoder, muxer and audio decoder are released.
                engine.shutdown()
                encoder.release()
                muxer.release()
                audioDecoder?.release()
            }
            
        } finally {
            // Runs even if decoder.initialize or anything later threw.
            decoder.release()
        }

        // Checked only after every resource is released, so the partial file is deleted once the
        // muxer has let go of it. onComplete is not called.
        if (isCancelled.get()) {
            File(outputPath).delete()
            throw InterruptedException("Export cancelled")
        }

        listener.onComplete(outputPath)
    }

    /**
     * Splits the video into GOPs at keyframe times and handles them from last to first. Each GOP
     * can take several decode passes, because only texturePool.size frames fit at once. Each pass
     * seeks to the GOP's sync frame, decodes up to the still-unwritten prefix, and copies only its
     * last pool-sized slice into pool slots. It then encodes that slice newest first, and the
     * prefix shrinks until it reaches zero.
     */
    private fun processGOPBatches(
        decoder: AdaptiveVideoDecoder,
        totalFrames: Int,
        frameInterval: Long,
        openGLHelper: OpenGLHelper,
        encoderSurface: android.opengl.EGLSurface,
        shaderExecutor: OpenGLShaderExecutor,
        programId: Int,
        encoder: VideoEncoder,
        width: Int,
        height: Int,
        listener: ExportListener,
        texturePool: MutableList<PooledTexture>,
        audioError: AtomicBoolean,
        engine: RenderEngine,
        onFrameWritten: () -> Unit
    ) {
        // Read with a separate extractor, so this does not move the decoder's position.
        val keyFrameTimes = findKeyFrames(inputVideoPath)
        if (keyFrameTimes.isEmpty()) {
            Logger.w("ReverseVideoExporter", "No keyframes found, falling back to simple processing")
            processSimple(decoder, totalFrames, frameInterval, openGLHelper, encoderSurface, shaderExecutor, programId, encoder, width, height, listener, audioError, onFrameWritten, engine)
            return
        }

        val keyFrameTimesWithEnd = keyFrameTimes.toMutableList()
        // Adds an end time so the last GOP has an upper bound. It prefers the decoder's duration
        // and otherwise uses totalFrames × frameInterval.
        keyFrameTimesWithEnd.add(decoder.videoInfo?.duration ?: (totalFrames * frameInterval)) // Add end time

        Logger.d("ReverseVideoExporter", "Processing ${keyFrameTimesWithEnd.size - 1} GOPs")
        
        var writtenFrames = 0
        // Iterate GOPs backwards
        for (i in (keyFrameTimesWithEnd.size - 2) downTo 0) {
            if (isCancelled.get() || audioError.get()) break

            val gopStartUs = keyFrameTimesWithEnd[i]
            val gopEndUs = keyFrameTimesWithEnd[i + 1]
            
            Logger.d("ReverseVideoExporter", "Processing GOP #$i: ${gopStartUs}us - ${gopEndUs}us")

            // Decode entire GOP using efficient grouping logic
            var lastDecodedFrameCount = Int.MAX_VALUE
            
            // Int.MAX_VALUE marks the first pass. Later it holds how many leading GOP frames are
            // still unwritten. Example: 30 frames with a pool of 12 writes frames 29..18, then
            // 17..6, then 5..0, leaving 0.
            while (lastDecodedFrameCount > 0 && !isCancelled.get() && !audioError.get()) {
                decoder.seekToSyncFrame(gopStartUs)
                
                // Leading frames in this pass that fall outside the pool window are decoded for
                // reference but not copied. With 18 unwritten frames and 12 slots, this skips 6.
                val expectedSkipCount = if (lastDecodedFrameCount == Int.MAX_VALUE) 0 else (lastDecodedFrameCount - texturePool.size).coerceAtLeast(0)
                var framesDecodedInPass = 0
                
                while (framesDecodedInPass < lastDecodedFrameCount && !isCancelled.get() && !audioError.get()) {
                    // A null frame or one at or past the GOP end ends the pass. Frames before the
                    // GOP start are dropped without being counted.
                    val decoded = decoder.decodeNextFrame() ?: break
                    if (decoded.presentationTimeStamp >= gopEndUs) break
                    if (decoded.presentationTimeStamp < gopStartUs) continue

                    if (framesDecodedInPass >= expectedSkipCount) {
                        // Frame n goes to slot n % pool size. The write loop uses the same
                        // mapping, so each index reads back the frame stored for it.
                        val pooledTexture = texturePool[framesDecodedInPass % texturePool.size]
                        // Ensure copy to shared texture
                        copyTextureToPooled(openGLHelper, engine, shaderExecutor, decoded.textureId, pooledTexture, width, height)
                    }
                    framesDecodedInPass++
                }

                if (isCancelled.get() || audioError.get()) break
                // Each replay must see the same frames as the first pass, or the slot mapping
                // would point at the wrong frames. A mismatch aborts the export.
                if (lastDecodedFrameCount != Int.MAX_VALUE && framesDecodedInPass != lastDecodedFrameCount) {
                    throw IllegalStateException("Decoded a different number of frames when replaying GOP #$i")
                }
                // Frames before this index did not fit in the pool and are replayed in the next pass
                lastDecodedFrameCount = (framesDecodedInPass - texturePool.size).coerceAtLeast(0)

                // Writes from the newest cached frame down to the first one cached in this pass.
                for (j in (framesDecodedInPass - 1) downTo lastDecodedFrameCount) {
                    if (isCancelled.get() || audioError.get()) break
                    
                    // Output timestamps are sequential from zero and independent of the source
                    // times. The third frame written at 30 fps gets 66,666 µs, passed on as
                    // nanoseconds.
                    val pts = writtenFrames * frameInterval
                    val pooledTexture = texturePool[j % texturePool.size]
                    
                    engine.runSynchronously {
                        renderSharedTextureToSurface(
                            openGLHelper,
                            encoderSurface,
                            shaderExecutor,
                            programId,
                            pooledTexture.textureId,
                            width,
                            height,
                            pts * 1000
                        )
                    }
                    // Called after the swap, with the same timestamp in microseconds.
                    encoder.encodeFrame(pts)
                    writtenFrames++
                    onFrameWritten()
                    // Reports every ten frames as a fraction of totalFrames + 1, so the last value
                    // can stay below 1.
                    if (writtenFrames % 10 == 0) {
                        listener.onProgress(writtenFrames.toFloat() / (totalFrames + 1))
                    }                }
            }
        }
    }
    
    // Fallback simple processing
    private fun processSimple(
        decoder: VideoDecoder, totalFrames: Int, frameInterval: Long,
        openGLHelper: OpenGLHelper, encoderSurface: android.opengl.EGLSurface, shaderExecutor: OpenGLShaderExecutor,
        programId: Int, encoder: VideoEncoder, width: Int, height: Int, listener: ExportListener,
        audioError: AtomicBoolean, onFrameWritten: () -> Unit, engine: RenderEngine
    ) {
         // Seeks once per output frame, from the last index down to 0. Output time is (totalFrames
         // − i) × frameInterval, so with 300 frames i = 300 maps to 0 and i = 0 maps to 9,999,900
         // µs.
         for (i in totalFrames downTo 0) {
            if (isCancelled.get() || audioError.get()) break
            if (i % 100 == 0) Logger.d("ReverseVideoExporter", "Processing frame $i/$totalFrames")
            
            val targetTime = i * frameInterval
            decoder.seekTo(targetTime, 0)
            // Takes the first decoded frame at or after the target time, with up to three more
            // attempts when none is returned.
            var frame = decoder.decodeFrame { it >= targetTime }
            
            // Retry logic
            var retryCount = 0
            while (frame == null && retryCount < 3) {
                frame = decoder.decodeFrame { it >= targetTime }
                retryCount++
            }

            // A missing frame or a nonpositive texture id is skipped, which leaves a gap in the
            // output timestamps.
            if (frame != null && frame.textureId > 0) {
                val reverseTime = (totalFrames - i) * frameInterval
                engine.runSynchronously {
                    renderSharedTextureToSurface(openGLHelper, encoderSurface, shaderExecutor, programId, frame.textureId, width, height, reverseTime * 1000)
                }
                encoder.encodeFrame(reverseTime)
                onFrameWritten()
            }
            val count = totalFrames - i
            // Counts every index, including skipped frames.
            if (count % 10 == 0) listener.onProgress(count.toFloat() / (totalFrames + 1))
        }
    }

    /**
     * Draws the decoder's texture into a pool slot's FBO on the GL thread, so the frame survives
     * later decoding. The unflipped copy program is fetched from the executor by its key, which
     * lets repeated calls reuse it.
     */
    private fun copyTextureToPooled(
        helper: OpenGLHelper,
        engine: RenderEngine,
        executor: OpenGLShaderExecutor,
        sourceTextureId: Int,
        target: PooledTexture,
        width: Int,
        height: Int
    ) {
        engine.runSynchronously {
            helper.bindFBO(target.fboId)
            // The viewport matches the pool texture so the quad covers the whole slot.
            GLES20.glViewport(0, 0, width, height)
            val program = executor.getOrCreateProgram(
                "texture_copy",
                """
                attribute vec4 aPosition;
                attribute vec2 aTexCoord;
                varying vec2 vTexCoord;
                void main() {
                    gl_Position = aPosition;
                    vTexCoord = aTexCoord;
                }
                """.trimIndent(),
                """
                precision mediump float;
                varying vec2 vTexCoord;
                uniform sampler2D uTexture;
                void main() {
                    gl_FragColor = texture2D(uTexture, vTexCoord);
                }
                """.trimIndent()
            )
            executor.useProgram(program) {
                setTexture("uTexture", GLES20.GL_TEXTURE0, sourceTextureId)
                drawQuad()
            }
            helper.unbindFBO()
        }
    }

    /**
     * Must run on the GL thread; both callers wrap it in runSynchronously. The presentation time
     * is set before the swap, and the swap then submits the drawn frame to the encoder's input
     * surface.
     */
    private fun renderSharedTextureToSurface(
        helper: OpenGLHelper,
        outputSurface: android.opengl.EGLSurface,
        executor: OpenGLShaderExecutor,
        programId: Int,
        sharedTextureId: Int,
        width: Int,
        height: Int,
        timestampNs: Long
    ) {
        helper.makeCurrent(outputSurface)
        helper.setPresentationTime(outputSurface, timestampNs)
        GLES20.glViewport(0, 0, width, height)
        // The surface is cleared to opaque black before the draw.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        executor.useProgram(programId) {
            setTexture("uTexture", GLES20.GL_TEXTURE0, sharedTextureId)
            drawQuad()
        }
        helper.swapBuffers(outputSurface)
    }

    /**
     * Returns true at the first track whose MIME type starts with "audio/". setDataSource failures
     * propagate to runExport, and the extractor is released either way.
     */
    private fun detectAudioTrack(path: String): Boolean {
        val tempExtractor = MediaExtractor()
        try {
            tempExtractor.setDataSource(path)
            for (i in 0 until tempExtractor.trackCount) {
                val format = tempExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    return true
                }
            }
            return false
        } finally {
            tempExtractor.release()
        }
    }

    /**
     * Find all keyframe timestamps (I-Frames) in the video
     */
    private fun findKeyFrames(path: String): List<Long> {
        val extractor = MediaExtractor()
        val keyFrames = mutableListOf<Long>()
        try {
            extractor.setDataSource(path)
            var videoTrackIndex = -1
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("video/") == true) {
                    videoTrackIndex = i
                    break
                }
            }

            if (videoTrackIndex < 0) {
                Logger.e("ReverseVideoExporter", "No video track found")
                return keyFrames
            }

            extractor.selectTrack(videoTrackIndex)
            
            while (true) {
                val sampleTime = extractor.getSampleTime()
                // A negative sample time means the extractor has no more samples.
                if (sampleTime < 0) break
                
                if ((extractor.getSampleFlags() and MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    keyFrames.add(sampleTime)
                }
                
                if (!extractor.advance()) break
            }
            
            Logger.d("ReverseVideoExporter", "Found ${keyFrames.size} keyframes")
            return keyFrames
        } finally {
            extractor.release()
        }
    }
    /**
     * Reads KEY_BIT_RATE from the first audio track, using 256,000 when it is missing, zero, or
     * unreadable after an error. The result is clamped to 192,000–320,000, so 128,000 becomes
     * 192,000 and 448,000 becomes 320,000.
     */
    private fun resolveAudioBitrate(path: String): Int {
        val extractor = MediaExtractor()
        var bitrate = 0
        try {
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE)
                    }
                    break
                }
            }
        } catch (e: Exception) {
            Logger.w("ReverseVideoExporter", "Failed to resolve audio bitrate", e)
        } finally {
            extractor.release()
        }

        val safeBitrate = if (bitrate > 0) bitrate else AUDIO_FALLBACK_BITRATE
        return safeBitrate
            .coerceAtLeast(AUDIO_MIN_BITRATE)
            .coerceAtMost(AUDIO_MAX_BITRATE)
    }
}
