package com.pribelio.sdk.audio

import com.pribelio.sdk.composition.AVCompositionTrackSegment
import com.pribelio.sdk.composition.TimePitchAlgorithm
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.decoder.AudioDecoder
import com.pribelio.sdk.utils.Logger
import net.surina.soundtouch.SoundTouch
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield

/**
 * Audio track session for composition
 * 音频轨道会话
 */
class AudioTrackSession(
    val trackID: Int,
    private val audioPath: String,
    val segment: AVCompositionTrackSegment,
    private val targetSampleRate: Int = 44100,
    private val targetChannelCount: Int = 2
) {

    val sourceRange: TimeRange
        get() = segment.sourceTimeRange
    val timelineRange: TimeRange
        get() = segment.targetTimeRange
    val speed: Float
        get() = segment.speed
    val volume: Float
        get() = segment.volume

    // =========== Ongoing Playback/Export (Producers) ===========
    private val scope = CoroutineScope(Dispatchers.Default + Job())
    private var decoder: AudioDecoder? = null
    private var soundTouch: SoundTouch? = null
    private var soundTouchLowLatencyMode: Boolean? = null
    @Volatile private var isMutedSession: Boolean = false  // Volume == 0 之前的音频 session 已释放，不再创建/持有解码器
    @Volatile private var isSilentSession: Boolean = false  // 无音轨的 session，producer 不应恢复
    // Volatile for visibility across producer and consumer threads
    @Volatile private var isEndOfStream: Boolean = false

    // Thread control
    private var producerJob: Job? = null
    @Volatile private var stepUs: Long = 20_000L
    private val pendingSeekRequest = AtomicReference<SeekRequest?>(null) // Holds seek info with latch
    private val isPaused = AtomicBoolean(false)
    
    // Streaming consumer queue (bounded buffer between producer and consumer)
    private val processedQueue = ArrayBlockingQueue<AudioData>(100)  // ~2 seconds buffer
    /**
     * Holds a chunk that was only partly consumed, or not yet due, between read calls.
     */
    @Volatile private var currentReadChunk: AudioData? = null
    private var nextSourceTimeUs: Long = segment.sourceTimeRange.start // Tracking internal source time pos
    private var nextOutputTimeUs: Long = segment.targetTimeRange.start // Tracking internal timeline time pos
    private var isReleased = false // 标记是否已释放，防止释放后重新启动
    private var currentSeekLatch: CountDownLatch? = null
    /**
     * Long.MIN_VALUE means no seek preroll is pending.
     */
    private var currentSeekPrerollUntilUs: Long = Long.MIN_VALUE

    // SoundTouch is native/stateful and is used by the producer as well as by seek/release.
    // Serialize all calls so flushes and release never destroy native state mid-process.
    private val soundTouchLock = ReentrantLock()
    private var stReceiveBuffer: ShortArray = ShortArray(0)

    // 重采样跨 chunk 状态：保持分数采样位置和上一帧，避免 chunk 边界处插值断裂产生毛刺
    private var resampleFracPos: Double = 0.0
    private var resampleTail: ShortArray? = null
    private var resampleLastFromRate: Int = 0

    /**
     * latch is null for asynchronous seeks.
     */
    private data class SeekRequest(
        val sourceTimeUs: Long,
        val timelineTimeUs: Long,
        val latch: CountDownLatch?
    )

    /**
     * data is interleaved at targetChannelCount and targetSampleRate; timeUs is timeline time.
     */
    data class AudioData(
        val data: ShortArray,
        val timeUs: Long,
        val durationUs: Long
    )

    /** True once the producer has reached the end and every produced chunk has been read. */
    val hasReachedEndOfStream: Boolean
        get() = isEndOfStream && processedQueue.isEmpty() && currentReadChunk == null

    fun setPaused(paused: Boolean) {
        /**
         * getAndSet makes only the playing→paused transition release the decoder. Unpausing
         * reacquires it lazily through ensureDecoder().
         */
        val was = isPaused.getAndSet(paused)
        if (paused && !was) {
            // Transitioning from playing to paused: release decoder here only when no producer
            // runs; a running producer releases it itself once it sees the pause.
            if (producerJob?.isActive != true) {
                releaseDecoder()
            }
        }
    }

    /**
     * Enter muted state: release all audio resources and stop producing data.
     * Called when the volume is effectively silent. Reversed once the volume is audible again.
     */
    private fun enterMutedState() {
        // Already fully muted: nothing to release, only end of stream is asserted again.
        if (isMutedSession && decoder == null && processedQueue.isEmpty() && currentReadChunk == null) {
            isEndOfStream = true
            return
        }
        isMutedSession = true
        resetResampleState()
        pendingSeekRequest.set(null)
        // Releases a blocked seek() caller immediately instead of leaving it to time out.
        currentSeekLatch?.countDown()
        currentSeekLatch = null
        currentSeekPrerollUntilUs = Long.MIN_VALUE
        processedQueue.clear()
        currentReadChunk = null
        clearSoundTouch()
        releaseDecoder()
        isEndOfStream = true
    }

    /**
     * Leave muted state: reload decoder on next start/seek.
     * Called when the volume is audible on a previously muted session.
     */
    private fun leaveMutedStateIfNeeded() {
        if (!isMutedSession) return
        isMutedSession = false
        isEndOfStream = false
        // Re-decoder will be created lazily on next seek/start via ensureDecoder()
        nextSourceTimeUs = sourceRange.start
        nextOutputTimeUs = timelineRange.start
    }

    private fun isMutedByVolume(): Boolean {
        return isEffectivelySilentVolume(segment.volume)
    }

    fun release() {
        // Set first so start() after this point returns early and processSoundTouch refuses to
        // touch SoundTouch.
        isReleased = true  // 标记已释放，防止释放后被重新启动
        stop()
        scope.cancel()
        soundTouchLock.withLock {
            soundTouch?.close() // cleanup native object
            soundTouch = null
            soundTouchLowLatencyMode = null
        }
        processedQueue.clear()
        currentReadChunk = null
        releaseDecoder()
    }

    /**
     * Clear all read-side buffers so no stale PCM from the old range is read.
     * This intentionally does NOT touch producer/decoder state.
     */
    fun resetReadBuffersForSeek() {
        processedQueue.clear()
        currentReadChunk = null
        // Also reset isEndOfStream so a previous EOS does not apply after the seek
        isEndOfStream = false
    }

    /**
     * Start processing (Streaming export mode)
     * @param exportStepUs Optional step size for streaming export (default: use playback stepUs)
     */
    fun start(exportStepUs: Long? = null) {
        if (isReleased) {
            Logger.w(TAG, "start() called after release(), ignoring")
            return
        }
        // If provided, set explicit step size for streaming producer loop
        if (exportStepUs != null) {
            this.stepUs = exportStepUs
        }

        if (isSilentSession) {
            isEndOfStream = true
            return
        }

        if (isMutedByVolume()) {
            enterMutedState()
            return
        }

        // If reset while muted, prepare for reuse
        leaveMutedStateIfNeeded()
        
        // Only one producer runs. A repeat start() only updates stepUs.
        if (producerJob?.isActive == true) return
        producerJob = scope.launch {
            produceAudio()
        }
    }

    fun stop() {
        val job = producerJob
        job?.cancel()
        producerJob = null
        if (job != null && !job.isCompleted) {
            // Frees a put blocked on a full queue so the cancelled producer can finish.
            processedQueue.clear()
            runBlocking { job.join() }
        }
        releaseDecoder()
    }
    
    private fun releaseDecoder() {
        decoder?.let { AudioDecoderPool.recycle(audioPath, it) }
        decoder = null
    }

    // =========== Seek ===========

    /**
     * Seek to a specific position in the audio timeline.
     * @param timelineUs Target timeline time in microseconds.
     * @param wait If true, blocks (up to SEEK_PREROLL_TIMEOUT_MS) until the producer has finished the seek preroll.
     */
    fun seek(timelineUs: Long, wait: Boolean = true) {
        if (isSilentSession || isMutedByVolume()) {
            if (!isSilentSession) {
                enterMutedState()
            }
            resetReadBuffersForSeek()
            // Must follow resetReadBuffersForSeek(), which sets isEndOfStream back to false.
            isEndOfStream = true
            pendingSeekRequest.set(null)
            return
        }

        // If currently muted, leave muted state and prepare for reload
        leaveMutedStateIfNeeded()

        // Calculate source time immediately
        val (sourceUs, _) = segment.getSourceTimeAndSpeed(timelineUs)

        // Clear read buffers immediately to prevent stale reads
        resetReadBuffersForSeek()
        
        // Post request
        val activeJob = producerJob
        if (activeJob != null && activeJob.isActive) {
            if (wait) {
                Logger.d(TAG, "seek() called. timelineTime=$timelineUs, targetSource=$sourceUs. Waiting on latch...")
                val latch = CountDownLatch(1)
                // The latest request wins; an unprocessed earlier request is replaced.
                pendingSeekRequest.set(SeekRequest(sourceUs, timelineUs, latch))
                try {
                    // Counted down by the producer when output reaches the preroll target, at
                    // segment end, or when the decoder is unavailable. Timing out is only logged.
                    val success = latch.await(SEEK_PREROLL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    Logger.d(TAG, "seek() latch await result: $success")
                    if (!success) {
                        Logger.w(TAG, "seek() timed out waiting for producer")
                    }
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "seek() latch interrupted")
                }
            } else {
                Logger.d(TAG, "seek() called (async). timelineTime=$timelineUs, targetSource=$sourceUs")
                pendingSeekRequest.set(SeekRequest(sourceUs, timelineUs, null))
            }
        } else {
            // Producer not running, update state directly and do NOT seek.
            // start() will pick up nextSourceTimeUs and decode from there.
            nextSourceTimeUs = sourceUs
            // Derived from sourceUs rather than timelineUs, the same way the producer does it.
            nextOutputTimeUs = segment.getTimelineTime(sourceUs)
            clearSoundTouch()
            pendingSeekRequest.set(null)
        }
    }

    /**
     * Clear SoundTouch buffers (call before seek to avoid stale data from original speed)
     */
    private fun clearSoundTouch() {
        soundTouchLock.withLock {
            soundTouch?.clear()
        }
    }

    private fun configureSoundTouchForSpeed(speed: Float) {
        val useLowLatency = speed >= LOW_LATENCY_SOUNDTOUCH_SPEED_THRESHOLD
        // Settings are applied only when the mode flips; null (new instance or release) always
        // reapplies them.
        if (soundTouchLowLatencyMode == useLowLatency) {
            return
        }

        // Native setting id / value pairs
        soundTouch?.let { st ->
            st.setSetting(0, 1)
            st.setSetting(2, if (useLowLatency) 1 else 0)
            st.setSetting(3, if (useLowLatency) 40 else 82)
            st.setSetting(4, if (useLowLatency) 15 else 28)
            st.setSetting(5, if (useLowLatency) 8 else 12)
        }
        soundTouchLowLatencyMode = useLowLatency
    }

    // =========== Streaming Consumer ===========

    /**
     * Stream-compatible read for Realtime Playback
     * Matches targetTimeUs, handling queue discontinuities gracefully
     */
    fun readStreamingPCM(targetTimeUs: Long): AudioData? {
        if (isMutedByVolume()) {
            enterMutedState()
            return null
        }

        // At most 5 stale chunks are dropped per call. Any further catch-up happens on later
        // calls.
        val maxDiscard = 5
        var discarded = 0
        
        // Loop to find matching chunk (handle older chunks)
        while (discarded < maxDiscard) {
            // 1. Ensure we have a chunk to inspect
            if (currentReadChunk == null) {
                if (isEndOfStream && processedQueue.isEmpty()) return null
                currentReadChunk = processedQueue.poll()
            }
            
            val chunk = currentReadChunk
            if (chunk == null) {
                // Decoder not ready or Underrun
                return null
            }
            
            // 2. Check temporal alignment
            if (chunk.timeUs + chunk.durationUs <= targetTimeUs) {
                // Chunk is too old, discard and continue loop
                currentReadChunk = null
                discarded++
                continue
            } else if (chunk.timeUs > targetTimeUs + 5000) { // 5ms tolerance
                // Chunk is from the future. Underrun happened previously or seek jumped.
                // Return null to silence until we catch up, but KEEP chunk for next frame.
                return null
            }
            
            // 3. Found matching chunk
            currentReadChunk = null // consumed
            // The whole chunk is returned; it is not trimmed to targetTimeUs.
            return chunk
        }
        
        return null
    }

    // =========== Export Consumer ===========

    /**
     * Read PCM data for Export (Streaming Match)
     * Waits for the producer to fill the queue, matching timestamps strictly.
     * Always returns a buffer of the full requested size; anything not filled stays silent.
     */
    fun readExportPCM(outputStartUs: Long, durationUs: Long): ShortArray {
        // Align sample count to timeline (rounded)
        val totalFrames = ((targetSampleRate * durationUs + 500000) / 1000000).toInt().coerceAtLeast(1)
        // totalFrames is rounded to the nearest frame, with a minimum of 1. Example: 44100 Hz and
        // 20_000 µs give 882 frames, or 1764 interleaved samples in stereo.
        val totalSamples = totalFrames * targetChannelCount
        val output = ShortArray(totalSamples)
        
        // Calculate frames to timestamp (us)
        fun frameToTimeUs(frame: Int): Long = outputStartUs + (frame * 1_000_000L / targetSampleRate)

        if (isMutedByVolume()) {
            enterMutedState()
            return output
        }
        
        var currentFrame = 0
        
        while (currentFrame < totalFrames) {
            // 1. Get a chunk if needed
            if (currentReadChunk == null) {
                if (isEndOfStream && processedQueue.isEmpty()) {
                    // Stop - the remainder of output is already zero-filled
                    return output
                }
                
                // Try to get chunk
                try {
                    currentReadChunk = processedQueue.poll(500, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag so the caller still sees it.
                    Thread.currentThread().interrupt()
                    return output
                }
            }
            
            // Check if we timed out waiting
            if (currentReadChunk == null) {
                 // The poll timed out; the rest of the output stays silent.
                 break
            }
            
            val chunk = currentReadChunk!!
            val currentTargetUs = frameToTimeUs(currentFrame)
            
            // 2. Discard old chunks
            if (chunk.timeUs + chunk.durationUs <= currentTargetUs) {
                currentReadChunk = null
                continue
            }
            
            // 3. Process overlap
            if (chunk.timeUs <= currentTargetUs) {
                // Start mixing from chunk
                var chunkOffsetSamples = 0
                if (currentTargetUs > chunk.timeUs) {
                    // Frames of this chunk that lie before the target, truncated. Example: a chunk
                    // at 1_000_000 with target 1_010_000 at 44100 Hz skips 441 frames (882 samples
                    // in stereo).
                    val skippedFrames = ((currentTargetUs - chunk.timeUs) * targetSampleRate / 1_000_000).toInt()
                    chunkOffsetSamples = skippedFrames * targetChannelCount
                }
                
                if (chunkOffsetSamples < chunk.data.size) {
                    val copySize = minOf(chunk.data.size - chunkOffsetSamples, totalSamples - (currentFrame * targetChannelCount))
                    
                    // Copy directly into output
                    for (i in 0 until copySize) {
                        output[currentFrame * targetChannelCount + i] = chunk.data[chunkOffsetSamples + i]
                    }
                    
                    currentFrame += copySize / targetChannelCount
                    
                    // Check if chunk consumed
                    val endSampleIndex = chunkOffsetSamples + copySize
                    if (endSampleIndex < chunk.data.size) {
                         val remainingSize = chunk.data.size - endSampleIndex
                         val remainingData = chunk.data.copyOfRange(endSampleIndex, chunk.data.size)
                         val samplerFrame = endSampleIndex / targetChannelCount
                         // The unread rest is kept with a shifted start time. Example: 882 samples
                         // consumed in stereo is 441 frames, so the rest starts 10_000 µs later.
                         currentReadChunk = AudioData(
                             remainingData,
                             chunk.timeUs + (samplerFrame * 1_000_000L / targetSampleRate),
                             (remainingSize / targetChannelCount).toLong() * 1_000_000L / targetSampleRate
                         )
                    } else {
                        currentReadChunk = null
                    }
                } else {
                     currentReadChunk = null
                }
            } else {
                // Chunk is in the future. Gap!
                 val gapFrames = ((chunk.timeUs - currentTargetUs) * targetSampleRate + 999_999) / 1_000_000
                 // Gap frames are rounded up and left as zeros. Example: a 10 µs gap at 44100 Hz
                 // skips 1 frame.
                 currentFrame += gapFrames.toInt()
                 if (currentFrame >= totalFrames) break
            }
        }
        
        return output
    }

    /**
     * Core Producer Loop
     */
    private suspend fun produceAudio() {
        var emptyDecodes = 0
        
        while (coroutineContext.isActive) {
            // Checked on every pass, so a volume drop to silent stops production and frees the
            // decoder.
            if (isMutedByVolume()) {
                enterMutedState()
                break
            }

            // stepUs can change via start(); one value is used for the whole iteration.
            val activeStepUs = stepUs // Snapshot
            
            // 1. Priority Check: Is there a Seek Request?
            val seekReq = pendingSeekRequest.getAndSet(null)
            val wasSeekRequested = seekReq != null

            if (seekReq != null) {
                // Ensure decoder exists for seek.
                // If session is silent or decoder unavailable, abort seek.
                val d = ensureDecoder()
                // The waiter is released even when the seek cannot be served, so seek() does not
                // sit out its full timeout.
                if (d == null) {
                    seekReq.latch?.countDown()
                    isEndOfStream = true
                    if (isSilentSession) {
                        Logger.i(TAG, "Silent session, ignoring seek for $audioPath")
                        break
                    }
                    Logger.e(TAG, "Decoder not available for seek, stopping producer")
                    break
                }
                // Update coordinates
                val targetSourceUs = seekReq.sourceTimeUs
                val targetTimelineUs = seekReq.timelineTimeUs
                currentSeekLatch = seekReq.latch
                // The seek waiter is released once output reaches target + lead, capped at the
                // segment end. Example: seeking to 2_000_000 with stepUs 20_000 waits until
                // 2_020_000; TimeStretch at speed 2.0 waits until 2_100_000.
                currentSeekPrerollUntilUs = (targetTimelineUs + seekPrerollLeadUs(segment.getSourceTimeAndSpeed(targetTimelineUs).second))
                    .coerceAtMost(timelineRange.end)

                nextSourceTimeUs = targetSourceUs
                // Timeline position is re-derived from the source time so both cursors follow the
                // segment mapping.
                nextOutputTimeUs = segment.getTimelineTime(targetSourceUs)
                // Both resampler and SoundTouch state are dropped so no audio from the old
                // position blends into the new one.
                clearSoundTouch()
                resetResampleState()
                
                // Flush the producer-side queue too, so the consumer does not
                // read stale audio from the old position.
                processedQueue.clear()
                isEndOfStream = false
            }

            // 2. State Check: Paused?
            if (!wasSeekRequested && isPaused.get()) {
                // Release the decoder while paused; ensureDecoder() reacquires it on resume.
                releaseDecoder()
                // Wait and check again
                delay(50)
                continue
            }
            
            // 3. Work Check: Decoder ready?
            val d = ensureDecoder()
            if (d != null) {
                // Backpressure (Skip if seeking)
                if (!wasSeekRequested && processedQueue.remainingCapacity() == 0) {
                    delay(10) // wait for consumer
                    continue
                }

                // Decode Loop for Current Segment
                val segmentEndUs = timelineRange.end
                val sourceEndUs = sourceRange.end

                // Check bounds
                if (nextSourceTimeUs >= sourceEndUs || nextOutputTimeUs >= segmentEndUs) {
                     // End of Segment - flush SoundTouch (Tail Logic)
                     val flushed = flushSoundTouch(activeStepUs, d)
                     for ((buf, dur) in flushed) {
                         try {
                            applyFade(buf, nextOutputTimeUs)
                            processedQueue.put(AudioData(buf, nextOutputTimeUs, dur))
                            nextOutputTimeUs += dur
                            completeSeekPrerollIfNeeded(force = false)
                         } catch (e: InterruptedException) { break }
                     }

                     isEndOfStream = true
                     // Reaching the segment end always releases a seek waiter, even if the preroll
                     // target was not reached.
                     completeSeekPrerollIfNeeded(force = true)
                     
                     // Wait a bit before checking next state (e.g. next segment or next seek)
                     delay(20)
                     // The loop keeps running after end of stream so a later seek can restart
                     // production.
                     continue
                }

                // Determine how much source audio to decode
                val speedAtPos = segment.getSourceTimeAndSpeed(nextOutputTimeUs).second
                val chunkStepUs = outputStepForProducer(speedAtPos, activeStepUs)
                // Source time per chunk is the output step × speed, at least 1 ms. Example: 20_000
                // µs at speed 2.0 reads 40_000 µs, TimeStretch at 0.5 reads 60_000 × 0.5 = 30_000
                // µs, and speed 0.01 is raised to 1000.
                val sourceChunkDurationUs = (chunkStepUs * speedAtPos).toLong().coerceAtLeast(1000)
                val remainingSourceUs = sourceEndUs - nextSourceTimeUs
                val actualSourceDurationUs = min(sourceChunkDurationUs, remainingSourceUs)
                
                if (actualSourceDurationUs <= 0) {
                     // Guarantees progress, so the next pass takes the end-of-segment branch.
                     nextSourceTimeUs = sourceEndUs // Force finish
                     continue
                }

                // Decode —— direct pass-through
                val rawPCM = d.getPCMData(nextSourceTimeUs, actualSourceDurationUs)
                
                if (rawPCM != null && rawPCM.isNotEmpty()) {
                    // The source cursor advances only when data came back, so an empty decode
                    // retries the same position.
                    nextSourceTimeUs += actualSourceDurationUs
                    processChunk(rawPCM, chunkStepUs, speedAtPos, d)
                    yield() // Yield only after successful push
                    emptyDecodes = 0
                } else {
                    // Decoder returned nothing.
                    // After too many empty decodes in a row, force-advance to end-of-stream
                    // instead of retrying forever.
                    emptyDecodes++
                    if (emptyDecodes >= MAX_CONSECUTIVE_EMPTY_DECODES) {
                        Logger.w(TAG, "decoder returned no data ${emptyDecodes} times at $nextSourceTimeUs/$sourceEndUs, treating as EOS")
                        // After 10 empty decodes in a row, end the segment rather than retry
                        // forever.
                        nextSourceTimeUs = sourceEndUs
                        // Fall through to next loop iteration which will handle EOS
                    } else {
                        delay(5) // wait for data, don't yield
                    }
                }

            } else {
                // Decoder lost during production
                currentSeekLatch?.countDown()
                currentSeekLatch = null
                isEndOfStream = true

                if (isSilentSession) {
                    Logger.i(TAG, "Silent session, producer exiting for $audioPath")
                } else {
                    Logger.e(TAG, "Decoder not available, stopping producer")
                }
                break
            }
        }
    }

    private fun ensureDecoder(): AudioDecoder? {
        // A muted or silent session never acquires a decoder.
        if (isSilentSession || isMutedByVolume()) return null

        if (decoder == null) {
            try {
                // Pass decoder type and ffmpeg preference from asset reference
                val newDecoder = AudioDecoderPool.obtain(
                    audioPath,
                    segment.asset.decoderType,
                    shouldPreferFFmpegDecoder(),
                )

                // A null from the pool marks the session silent for good.
                if (newDecoder == null) {
                    // No audio track in this file — mark as silent so we never retry.
                    isSilentSession = true
                    Logger.i(TAG, "No audio track for $audioPath, treating session as silent")
                    return null
                }

                decoder = newDecoder

            } catch (e: Exception) {
                // A failure here is not marked silent, so the next call tries again.
                Logger.e(TAG, "Exception creating decoder: ${e.message}")
            }
        }
        return decoder
    }

    private fun ensureSoundTouch(decoder: AudioDecoder) {
        if (soundTouch == null) {
            soundTouch = SoundTouch().apply {
                setSampleRate(targetSampleRate)
                setChannels(decoder.channelCount)
                setTempo(1.0f)
            }
            // Null forces configureSoundTouchForSpeed to apply its settings to this fresh
            // instance.
            soundTouchLowLatencyMode = null
        }
    }

    /**
     * Pitch-shift resampling is used for the PitchShift algorithm and for any speed of 4.0 or
     * more.
     */
    private fun shouldUsePitchShiftProcessing(speed: Float): Boolean {
        return segment.timePitchAlgorithm == TimePitchAlgorithm.PitchShift ||
            speed >= HIGH_SPEED_PITCH_SHIFT_THRESHOLD
    }

    private fun outputStepForProducer(speed: Float, requestedOutputStepUs: Long): Long {
        // TimeStretch below the pitch-shift threshold at a non-unity speed:
        // use at least a 60ms output step per decoded chunk.
        val isSlowMotionTimeStretch = segment.timePitchAlgorithm == TimePitchAlgorithm.TimeStretch
            && speed < HIGH_SPEED_PITCH_SHIFT_THRESHOLD
            && kotlin.math.abs(speed - 1.0f) >= 0.001f
        if (isSlowMotionTimeStretch) {
            return requestedOutputStepUs.coerceAtLeast(TIME_STRETCH_PRODUCER_OUTPUT_STEP_US)
        }
        return requestedOutputStepUs
    }

    private fun seekPrerollLeadUs(speed: Float): Long {
        // TimeStretch below the pitch-shift threshold at speeds >= 1.5 uses a longer
        // preroll after a seek; everything else uses the current step.
        val isSlowMotionTimeStretch = segment.timePitchAlgorithm == TimePitchAlgorithm.TimeStretch
            && speed < HIGH_SPEED_PITCH_SHIFT_THRESHOLD
            && kotlin.math.abs(speed - 1.0f) >= 0.001f
        return when {
            !isSlowMotionTimeStretch -> stepUs
            speed >= LOW_LATENCY_SOUNDTOUCH_SPEED_THRESHOLD -> TIME_STRETCH_SEEK_PREROLL_LEAD_US
            else -> stepUs
        }
    }

    private fun completeSeekPrerollIfNeeded(force: Boolean = false) {
        val latch = currentSeekLatch ?: return
        if (!force && nextOutputTimeUs < currentSeekPrerollUntilUs) {
            return
        }
        Logger.d(TAG, "Seek preroll complete. nextOutput=$nextOutputTimeUs, target=$currentSeekPrerollUntilUs")
        latch.countDown()
        currentSeekLatch = null
        currentSeekPrerollUntilUs = Long.MIN_VALUE
    }

    private fun shouldPreferFFmpegDecoder(): Boolean {
        return true
    }

    /**
     * Process PCM chunk:
     * - speed 1.0: resample (if needed), channel convert, push to queue
     * - pitch shift: resample at the speed-scaled rate, channel convert, push to queue
     * - otherwise: resample (if needed) and time-stretch through SoundTouch
     */
    private fun processChunk(rawPCM: ShortArray, currentChunkDurationUs: Long, speed: Float, d: AudioDecoder): Boolean {
        val usePitchShiftProcessing = shouldUsePitchShiftProcessing(speed)
        // Speeds within 0.001 of 1.0 skip time-stretching.
        val isIdentity = kotlin.math.abs(speed - 1.0f) < 0.001f
        if (isIdentity) {
            var stream = rawPCM
            if (d.sampleRate != targetSampleRate) {
                stream = resample(stream, d.sampleRate, targetSampleRate, d.channelCount)
            }
            stream = ensureChannels(stream, d.channelCount, targetChannelCount)
            
            // Duration comes from the produced frames and is truncated. Example: 1764 stereo
            // samples at 44100 Hz is 20_000 µs.
            val duration = (stream.size / targetChannelCount).toDouble() / targetSampleRate * 1_000_000
            val result = duration.toLong()
            
            applyFade(stream, nextOutputTimeUs)
            val data = AudioData(stream, nextOutputTimeUs, result)
            // The timeline advances by the actual output duration, not by the requested step.
            nextOutputTimeUs += result
            return try {
                processedQueue.put(data)
                completeSeekPrerollIfNeeded(force = false)
                true
            } catch (e: InterruptedException) {
                false
            }
        } else if (usePitchShiftProcessing) {
            // Pitch shift treats the source as if it were recorded at rate × speed. Example: 48000
            // Hz at speed 2.0 becomes 96000 Hz, resampled to 44100, which halves the duration and
            // raises the pitch.
            val pitchShiftTargetRate = (d.sampleRate * speed).toInt()
            val resampled = resample(rawPCM, pitchShiftTargetRate, targetSampleRate, d.channelCount)
            val stream = ensureChannels(resampled, d.channelCount, targetChannelCount)

            val duration = (stream.size / targetChannelCount).toDouble() / targetSampleRate * 1_000_000
            val result = duration.toLong()

            applyFade(stream, nextOutputTimeUs)
            val data = AudioData(stream, nextOutputTimeUs, result)
            nextOutputTimeUs += result
            return try {
                processedQueue.put(data)
                completeSeekPrerollIfNeeded(force = false)
                true
            } catch (e: InterruptedException) {
                false
            }
        } else {
            var current = rawPCM
            if (d.sampleRate != targetSampleRate) {
                current = resample(current, d.sampleRate, targetSampleRate, d.channelCount)
            }

            return processSoundTouch(
                current,
                currentChunkDurationUs,
                speed,
                d
            )
        }
    }
    
    private fun processSoundTouch(
        inputPCM: ShortArray, 
        durationUs: Long, 
        speed: Float, 
        d: AudioDecoder
    ): Boolean {
        // The lock covers only the SoundTouch calls. The blocking queue put runs after it is
        // released, so a full queue cannot keep seek or release waiting on the lock.
        val chunks = soundTouchLock.withLock {
            // Checked under the lock. Once release() has freed the native instance, no later call
            // can recreate or use it.
            if (isReleased) return false

            ensureSoundTouch(d)
            configureSoundTouchForSpeed(speed)

            val st = soundTouch ?: return false
            st.setTempo(speed)

            // Input is counted in decoder channels, because channel conversion happens only after
            // the output is received.
            val inputFrames = inputPCM.size / d.channelCount
            st.putSamples(inputPCM, inputFrames)

            receiveSoundTouchChunks(durationUs, d)
        }
        for ((buf, dur) in chunks) {
            try {
                applyFade(buf, nextOutputTimeUs)
                processedQueue.put(AudioData(buf, nextOutputTimeUs, dur))
                nextOutputTimeUs += dur
                completeSeekPrerollIfNeeded(force = false)
            } catch (e: InterruptedException) {
                // Turns an interrupted put into coroutine cancellation so the producer loop ends.
                throw CancellationException("Interrupted during put")
            }
        }
        return chunks.isNotEmpty()
    }

    private fun flushSoundTouch(sourceDurationUs: Long, d: AudioDecoder): List<Pair<ShortArray, Long>> {
        return soundTouchLock.withLock {
            val st = soundTouch ?: return@withLock emptyList()
            st.flush()
            val flushed = receiveSoundTouchChunks(sourceDurationUs, d)
            st.clear()
            flushed
        }
    }

    private fun receiveSoundTouchChunks(sourceDurationUs: Long, d: AudioDecoder): List<Pair<ShortArray, Long>> {
        val st = soundTouch ?: return emptyList()
        // The receive buffer is sized from the requested duration. Example: 20_000 µs at 44100 Hz
        // gives 882 frames, or 1764 samples in stereo. It only ever grows.
        val framesCapacity = (sourceDurationUs * targetSampleRate / 1_000_000L).toInt().coerceAtLeast(1)
        val targetSamples = framesCapacity * d.channelCount
        if (stReceiveBuffer.size < targetSamples) {
            stReceiveBuffer = ShortArray(targetSamples)
        }

        val outputBuffer = stReceiveBuffer
        val results = mutableListOf<Pair<ShortArray, Long>>()

        while (true) {
            // Drain until nothing is returned, so one call may yield several chunks.
            val received = st.receiveSamples(outputBuffer, framesCapacity)
            if (received == 0) break

            // Copy out, because stReceiveBuffer is reused by the next receive.
            val raw = outputBuffer.copyOf(received * d.channelCount)
            val resampledChannels = ensureChannels(raw, d.channelCount, targetChannelCount)
            val duration = (resampledChannels.size / targetChannelCount).toDouble() / targetSampleRate * 1_000_000
            results.add(resampledChannels to duration.toLong())
        }

        return results
    }

    private fun applyFade(samples: ShortArray, timelineTimeUs: Long) {
        val fadeIn = segment.fadeInDuration
        val fadeOut = segment.fadeOutDuration
        if (fadeIn <= 0 && fadeOut <= 0) return
        val startUs = timelineRange.start
        val relativeStart = timelineTimeUs - startUs
        val totalDuration = timelineRange.duration
        val channels = targetChannelCount
        val frameCount = samples.size / channels
        if (frameCount == 0) return

        val usPerFrame = 1_000_000.0 / targetSampleRate
        for (f in 0 until frameCount) {
            val framePosUs = relativeStart + (f * usPerFrame).toLong()
            var gain = 1f
            if (fadeIn > 0 && framePosUs < fadeIn) {
                // Linear fade-in. Example: a 500_000 µs fade at 250_000 µs into the segment gives
                // a gain of 0.5. Where fade-in and fade-out overlap, their gains multiply.
                gain = (framePosUs.coerceAtLeast(0L).toFloat() / fadeIn.toFloat())
            }
            if (fadeOut > 0 && framePosUs > totalDuration - fadeOut) {
                val remain = (totalDuration - framePosUs).coerceAtLeast(0L)
                gain *= (remain.toFloat() / fadeOut.toFloat())
            }
            // Frames at near-unity gain are left untouched.
            if (abs(gain - 1f) > 0.001f) {
                for (c in 0 until channels) {
                    val idx = f * channels + c
                    if (idx < samples.size) {
                        val v = (samples[idx].toInt() * gain).toInt().coerceIn(-32768, 32767)
                        samples[idx] = v.toShort()
                    }
                }
            }
        }
    }
    
    private fun resample(input: ShortArray, fromRate: Int, toRate: Int, channels: Int): ShortArray {
        if (fromRate == toRate) return input
        val inputFrames = input.size / channels
        if (inputFrames <= 0) return input

        // 采样率变化时重置状态
        if (fromRate != resampleLastFromRate) {
            resampleFracPos = 0.0
            resampleTail = null
            resampleLastFromRate = fromRate
        }

        val step = fromRate.toDouble() / toRate
        val startPos = resampleFracPos
        val tail = resampleTail
        val maxSrcIdx = inputFrames - 1

        // 预计算能输出多少帧
        val outputFrames = ((maxSrcIdx - startPos) / step).toInt() + 1
        if (outputFrames <= 0) {
            // 输入太短，全部存入 tail 等下一个 chunk
            resampleFracPos = startPos - inputFrames
            saveResampleTail(input, inputFrames, channels)
            return ShortArray(0)
        }

        val output = ShortArray(outputFrames * channels)
        for (y in 0 until outputFrames) {
            val srcFrame = startPos + y * step
            val fi = floor(srcFrame).toInt()
            val frac = (srcFrame - fi).toFloat()
            for (c in 0 until channels) {
                // A negative index refers to the previous chunk's last frame, saved in
                // resampleTail. With a carry of −0.952, the first output mixes that tail and
                // input[0] at frac 0.048, so there is no click at the chunk boundary.
                val v0 = if (fi < 0) (tail?.get(c) ?: input[c]) else input[fi * channels + c]
                val v1 = if (fi + 1 <= maxSrcIdx) input[(fi + 1) * channels + c] else input[maxSrcIdx * channels + c]
                val mixed = (v0 * (1f - frac) + v1 * frac).toInt().coerceIn(-32768, 32767).toShort()
                output[y * channels + c] = mixed
            }
        }

        // 更新跨 chunk 状态
        resampleFracPos = startPos + outputFrames * step - inputFrames
        saveResampleTail(input, inputFrames, channels)
        return output
    }

    private fun resetResampleState() {
        resampleFracPos = 0.0
        resampleTail = null
        resampleLastFromRate = 0
    }

    private fun saveResampleTail(input: ShortArray, inputFrames: Int, channels: Int) {
        // The tail array is reused while the channel count is unchanged.
        val tail = resampleTail?.takeIf { it.size == channels } ?: ShortArray(channels).also { resampleTail = it }
        val lastOff = (inputFrames - 1) * channels
        for (c in 0 until channels) tail[c] = input[lastOff + c]
    }
    
    private fun ensureChannels(input: ShortArray, srcCh: Int, dstCh: Int): ShortArray {
        if (srcCh == dstCh) return input
        val frames = input.size / srcCh
        val out = ShortArray(frames * dstCh)
        for(i in 0 until frames) {
           // Any source becomes stereo by keeping its first two channels; mono is duplicated.
           if (dstCh == 2) {
               val s0 = input[i*srcCh]
               val s1 = if(srcCh > 1) input[i*srcCh+1] else s0
               out[i*2] = s0
               out[i*2+1] = s1
           } else if (srcCh == 2 && dstCh == 1) {
               // Summed as Int, so averaging cannot overflow a Short.
               val mix = (input[i*2] + input[i*2+1]) / 2
               out[i] = mix.toShort()
           } else if (dstCh == 1) {
               // downmix generic
               var sum = 0
               for(c in 0 until srcCh) sum += input[i*srcCh+c]
               out[i] = (sum / srcCh).toShort()
           } else {
               // simple copy logic or pad
               for(c in 0 until dstCh) {
                   // Extra destination channels are zero-filled.
                   if (c < srcCh) out[i*dstCh+c] = input[i*srcCh+c]
                   else out[i*dstCh+c] = 0
               }
           }
        }
        return out
    }

    companion object {
        private const val TAG = "AudioTrackSession"
        private const val LOW_LATENCY_SOUNDTOUCH_SPEED_THRESHOLD = 1.5f
        private const val HIGH_SPEED_PITCH_SHIFT_THRESHOLD = 4.0f
        /**
         * Upper bound on how long a waiting seek() blocks.
         */
        private const val SEEK_PREROLL_TIMEOUT_MS = 250L
        // TimeStretch: minimum producer output step.
        private const val TIME_STRETCH_PRODUCER_OUTPUT_STEP_US = 60_000L
        private const val TIME_STRETCH_SEEK_PREROLL_LEAD_US = 100_000L
        private const val EXPORT_GAP_TOLERANCE_US = 1_000L
        private const val STREAMING_GAP_TOLERANCE_US = 5_000L
        private const val EXPORT_POLL_TIMEOUT_MS = 500L
        private const val MAX_CONSECUTIVE_EMPTY_DECODES = 10
    }
}
