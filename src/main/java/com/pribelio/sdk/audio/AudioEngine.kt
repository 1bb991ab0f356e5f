/*
 * Mixes PCM from a list of timeline audio sessions into a live preview stream and, on request,
 * into export chunks. The audio output pulls preview samples through renderPreviewAudio. That
 * method advances its own fed position from the clock, activates sessions near that position, and
 * calls fetchPreviewAudio, which aligns each session's chunks to the position, fades new entries
 * and mixes them. start, stop, seekTo, setSessions and release coordinate under lifecycleLock, and
 * the coroutine jobs they launch are held in atomic references. A generation counter lets a
 * pending start job tell whether it is stale, and a non-null seekingJob silences rendering until
 * the seek finishes.
 */
package com.pribelio.sdk.audio

import com.pribelio.sdk.utils.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The clock supplies the timeline position and play state, and channelCount sets how samples are
 * interleaved in every buffer; the sample rate is fixed at 44100.
 */
class AudioEngine(private val clock: TimelineClock, private val channelCount: Int = 2) {

    /**
     * Muting only swaps the returned samples for silence, so reading and position tracking go on
     * and unmuting stays in sync.
     */
    @Volatile var previewMuted: Boolean = false
    private var released = false
    private val sampleRate = 44100
    private val TAG = "AudioEngine"
    private val mixer = AudioMixer(sampleRate)
    private val sessions = CopyOnWriteArrayList<AudioTrackSession>()
    /**
     * Holds the end of the previous export chunk, and a request that does not start there resets
     * the mixer; MIN_VALUE makes the first export reset it.
     */
    private var lastExportEndUs = Long.MIN_VALUE
    private val lifecycleLock = Any()
    /**
     * Bumped by each fresh start and by every stop, so a start job launched earlier sees a
     * mismatch and does not start the output.
     */
    private val playbackGeneration = AtomicLong()
    private val playbackRequested = AtomicBoolean(false)
    /**
     * Created on first use, with factories listed AudioTrack first and then Oboe; stop and release
     * check isInitialized so they never create the output just to shut it down.
     */
    private val outputDelegate = lazy {
        val format = AudioOutputFormat(sampleRate, channelCount)
        val source = AudioPcmSource(::renderPreviewAudio)
        FallbackAudioOutput(
            listOf(
                AudioOutputFactory("AudioTrack") { failure ->
                    AudioTrackAudioOutput(format, source, failure)
                },
                AudioOutputFactory("Oboe") { failure ->
                    OboeAudioOutput(format, source, failure)
                },
            ),
            { failure -> Logger.e(TAG, "Preview audio output stopped: $failure") },
        )
    }
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Non-null while a seek is pending, and renderPreviewAudio returns silence during that time.
     */
    private val seekingJob = AtomicReference<Job?>(null)
    private val startAudioJob = AtomicReference<Job?>(null)
    /**
     * Timeline time of the next frame to render; -1 after stop, so the next render resyncs to the
     * clock.
     */
    @Volatile private var lastFedTimeUs = -1L
    /**
     * Carries the sub-microsecond remainder, e.g. 512 frames = 11,609,977 ns, which advances
     * 11,609 µs and keeps 977 ns for the next call.
     */
    private var fedFracNs = 0L
    private val maxSyncErrorUs = 200000L
    /**
     * Sessions are activated and seeked up to 500 ms before their range starts, so data can be
     * ready when the range begins.
     */
    private val LOOKAHEAD_US = 500_000L
    private val activeSessions = CopyOnWriteArraySet<AudioTrackSession>()
    private val nullReadCount = ConcurrentHashMap<AudioTrackSession, Int>()
    private val lastRecoveryAtMs = ConcurrentHashMap<AudioTrackSession, Long>()
    private val NULL_READ_RECOVERY_THRESHOLD = 3
    private val RECOVERY_COOLDOWN_MS = 200L
    /**
     * Sessions that contributed audio to the previous render; a session that is not in this set
     * gets an entry fade when it next contributes.
     */
    private val contributedLastBurst = java.util.concurrent.ConcurrentHashMap.newKeySet<AudioTrackSession>()
    private val ENTRY_FADE_FRAMES = 128

    // Linear fade-in over the first frames a session contributes, to avoid clicks.
    private fun applyEntryFade(samples: ShortArray, start: Int, endExclusive: Int) {
        // With stereo, start 0 and end 100: total is 100, n is 50, and gain rises frame/50 from 0
        // to 0.98. Only the first 128 frames of a longer span are faded.
        val total = minOf(ENTRY_FADE_FRAMES * channelCount, endExclusive - start)
        val n = total / channelCount
        if (n <= 0) return
        for (idx in 0 until n * channelCount) {
            val frame = idx / channelCount
            val gain = frame.toFloat() / n.toFloat()
            samples[start + idx] = (samples[start + idx] * gain).toInt().toShort()
        }
    }

    /**
     * For each session that overlaps [timeUs, endTimeUs) with audible volume, this fills
     * frames*channelCount samples from a leftover chunk or from new streaming reads, using at most
     * five chunks per call, then mixes every filled buffer with its volume.
     */
    private fun fetchPreviewAudio(timeUs: Long, frames: Int): ShortArray {
        val pairs = mutableListOf<Pair<ShortArray, Float>>()
        val samplesNeeded = frames * channelCount
        // For example, 1024 frames at 44100 Hz span 23,219 µs, using integer division.
        val endTimeUs = timeUs + (frames * 1_000_000L) / sampleRate
        sessions.forEach { s ->
            if (timeUs >= s.timelineRange.end || endTimeUs <= s.timelineRange.start) {
                contributedLastBurst.remove(s)
                return@forEach
            }
            if (isEffectivelySilentVolume(s.volume)) {
                contributedLastBurst.remove(s)
                return@forEach
            }
            val buf = ShortArray(samplesNeeded)
            var bufPos = 0
            var loop = 0
            var entryFadeStart = -1
            while (bufPos < samplesNeeded && loop < 5) {
                loop++
                val data = sessionBuffers[s] ?: s.readStreamingPCM(timeUs + (bufPos / channelCount) * 1_000_000L / sampleRate) ?: break
                val currentTimeUs = timeUs + (bufPos / channelCount) * 1_000_000L / sampleRate
                // Data starts later than needed: leave silence for the gap and keep the chunk for later.
                if (data.timeUs > currentTimeUs + 1000) {
                    val gapUs = data.timeUs - currentTimeUs
                    // Converts the gap to interleaved samples, truncating; a 10,000 µs gap gives
                    // 441 frames, or 882 samples in stereo.
                    val gapFrames = (gapUs * sampleRate / 1_000_000L).toInt() * channelCount
                    val toSkip = minOf(gapFrames, samplesNeeded - bufPos)
                    if (toSkip > 0) { bufPos += toSkip; sessionBuffers[s] = data; continue }
                }
                // Rounded frame offset into the chunk when it started earlier than needed.
                var readOffset = if (currentTimeUs > data.timeUs) ((currentTimeUs - data.timeUs) * sampleRate + 500_000L) / 1_000_000L else 0L
                var copyOffset = readOffset.toInt() * channelCount
                // An offset past the chunk's end means the chunk lies wholly in the past, so it is
                // dropped.
                if (copyOffset < data.data.size) {
                    val avail = data.data.size - copyOffset
                    val copyNow = minOf(samplesNeeded - bufPos, avail)
                    if (entryFadeStart < 0 && copyNow > 0) entryFadeStart = bufPos
                    System.arraycopy(data.data, copyOffset, buf, bufPos, copyNow)
                    bufPos += copyNow
                    // The unread tail is kept with its timestamp moved forward by the frames
                    // consumed, so the next call aligns it correctly.
                    if (avail > copyNow) {
                        val remainder = avail - copyNow
                        val newData = ShortArray(remainder)
                        System.arraycopy(data.data, copyOffset + copyNow, newData, 0, remainder)
                        val processedUs = (copyOffset + copyNow) / channelCount * 1_000_000L / sampleRate
                        sessionBuffers[s] = AudioTrackSession.AudioData(newData, data.timeUs + processedUs, 0L)
                    } else sessionBuffers.remove(s)
                } else sessionBuffers.remove(s)
            }
            if (bufPos > 0) {
                // The fade starts at the first copied sample, so any silence left for a gap is not
                // faded, and it applies only when the session newly joins contributedLastBurst. If
                // only gap silence was written, the session leaves the set so that its real entry
                // fades later.
                if (entryFadeStart >= 0 && contributedLastBurst.add(s)) applyEntryFade(buf, entryFadeStart, bufPos)
                else if (entryFadeStart < 0) contributedLastBurst.remove(s)
                pairs.add(buf to s.volume)
                nullReadCount.remove(s)
            } else {
                contributedLastBurst.remove(s)
            }
            // Sessions at end of stream never count as stuck.
            if (s.hasReachedEndOfStream) {
                nullReadCount.remove(s)
            } else if (bufPos == 0 && timeUs >= s.timelineRange.start) {
                // Repeated empty reads: re-seek the session, at most once per cooldown.
                val cnt = nullReadCount.merge(s, 1) { old, _ -> old + 1 } ?: 1
                if (cnt >= NULL_READ_RECOVERY_THRESHOLD) {
                    val nowMs = System.currentTimeMillis()
                    val last = lastRecoveryAtMs[s] ?: 0L
                    if (nowMs - last > RECOVERY_COOLDOWN_MS) {
                        lastRecoveryAtMs[s] = nowMs
                        nullReadCount.remove(s)
                        val track = s
                        // The seek runs off the render thread, and the conditions are checked
                        // again because the session may have ended or been deactivated in the
                        // meantime.
                        scope.launch {
                            if (!track.hasReachedEndOfStream && activeSessions.contains(track) && timeUs < track.timelineRange.end) {
                                Logger.w(TAG, "Recovery seek for stuck session (track=${track.trackID}) → $timeUs")
                                track.seek(timeUs, false)
                            }
                        }
                    }
                }
            }
        }
        // When no session contributes, the result is zero-filled at full length.
        return if (pairs.isNotEmpty()) mixer.mix(pairs) else ShortArray(samplesNeeded)
    }

    /**
     * Holds one leftover chunk per session between render calls; it is cleared on seek, on a
     * session change and on release.
     */
    private val sessionBuffers = ConcurrentHashMap<AudioTrackSession, AudioTrackSession.AudioData>()
    private fun getAudioOutput(): FallbackAudioOutput = outputDelegate.value

    /**
     * Called by the output with a frame count. It returns silence when playback is not requested,
     * a seek is pending or the clock is paused, and the drift check runs first so a paused clock
     * still resyncs the position.
     */
    private fun renderPreviewAudio(frames: Int): ShortArray {
        if (!playbackRequested.get() || seekingJob.get() != null) {
            return ShortArray(frames * channelCount)
        }
        val currentTimeUs = clock.currentTimeUs
        val playing = clock.isPlaying
        // Drift over 200 ms snaps the fed position to the clock, and smaller drift is left alone
        // so playback stays continuous.
        if (abs(lastFedTimeUs - currentTimeUs) > maxSyncErrorUs) {
            lastFedTimeUs = currentTimeUs
            fedFracNs = 0L
        }
        if (!playing) return ShortArray(frames * channelCount)
        updateActiveSessions(lastFedTimeUs)
        val samples = fetchPreviewAudio(lastFedTimeUs, frames)
        val totalNs = frames * 1_000_000_000L / sampleRate + fedFracNs
        lastFedTimeUs += totalNs / 1000L
        fedFracNs = totalNs % 1000L
        return if (previewMuted) ShortArray(frames * channelCount) else samples
    }

    /**
     * Callers hold lifecycleLock. If the output fails to start, the playback request is cleared
     * and the sessions are stopped, so the engine's state matches the silent output.
     */
    private fun startOutputIfRequested() {
        if (released || !playbackRequested.get() || getAudioOutput().isStarted) return
        getAudioOutput().start()?.let { error ->
            playbackRequested.set(false)
            sessions.forEach { it.stop() }
            Logger.e(TAG, "Failed to start preview audio: $error")
        }
    }

    /**
     * Only a session newly added to activeSessions is unpaused and seeked, to max(timeUs, its
     * range start); a deactivated session is paused and its recovery counters are dropped.
     */
    private fun updateActiveSessions(timeUs: Long, preroll: Boolean = false) {
        sessions.forEach { session ->
            val shouldBeActive = !isEffectivelySilentVolume(session.volume) &&
                timeUs >= session.timelineRange.start - LOOKAHEAD_US &&
                timeUs < session.timelineRange.end
            if (shouldBeActive) {
                if (activeSessions.add(session)) {
                    val seekUs = maxOf(timeUs, session.timelineRange.start)
                    session.setPaused(false)
                    session.seek(seekUs, preroll)
                }
            } else if (activeSessions.remove(session)) {
                session.setPaused(true)
                nullReadCount.remove(session)
                lastRecoveryAtMs.remove(session)
            }
        }
    }

    /**
     * Chunks that follow on each other, such as 0 to 20,000 µs and then a start at 20,000, keep
     * the mixer's state; any other start resets it. When nothing contributes, the result is an
     * empty array rather than silence.
     */
    fun fetchExportAudio(startUs: Long, durationUs: Long): ShortArray {
        if (startUs != lastExportEndUs) mixer.reset()
        lastExportEndUs = startUs + durationUs
        val pairs = mutableListOf<Pair<ShortArray, Float>>()
        sessions.forEach {
            val s = maxOf(startUs, it.timelineRange.start)
            val e = minOf(startUs + durationUs, it.timelineRange.end)
            if (e > s && !isEffectivelySilentVolume(it.volume)) {
                val pcm = it.readExportPCM(startUs, durationUs)
                if (pcm.isNotEmpty()) pairs.add(pcm to it.volume)
            }
        }
        return if (pairs.isNotEmpty()) mixer.mix(pairs) else ShortArray(0)
    }

    /**
     * The released flag makes repeat calls return at once. stop runs first so the output and
     * sessions halt before the jobs and the scope are cancelled and the sessions are released.
     */
    fun release() {
        synchronized(lifecycleLock) {
            if (released) return
            released = true
            stop()
            seekingJob.getAndSet(null)?.cancel()
            startAudioJob.getAndSet(null)?.cancel()
            scope.cancel()
            sessionBuffers.clear()
            nullReadCount.clear()
            lastRecoveryAtMs.clear()
            sessions.forEach { it.release() }
            sessions.clear()
            AudioDecoderPool.clear()
            if (outputDelegate.isInitialized()) getAudioOutput().release()
        }
    }

    /**
     * The synchronous part resets the fed position and buffers at once. The lazy job then waits 50
     * ms, and each new seek cancels the previous job, so rapid seeks apply only the last one.
     */
    fun seekTo(timeUs: Long) {
        mixer.reset()
        contributedLastBurst.clear()
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                delay(50)
                if (!isActive) return@launch
                updateActiveSessions(timeUs)
                sessions.forEach { if (activeSessions.contains(it)) it.seek(timeUs) }
                lastFedTimeUs = timeUs
                fedFracNs = 0L
                sessionBuffers.clear()
            } finally {
                // Only the job that is still current clears seekingJob and restarts the output; a
                // job that a newer seek or a stop replaced fails the compareAndSet.
                if (seekingJob.compareAndSet(coroutineContext[Job], null) && isActive) {
                    synchronized(lifecycleLock) {
                        startOutputIfRequested()
                    }
                }
            }
        }
        // The job is lazy, so it is stored here before it can run and reach the compareAndSet in
        // its finally block.
        seekingJob.getAndSet(job)?.cancel()
        startAudioJob.getAndSet(null)?.cancel()
        lastFedTimeUs = timeUs
        fedFracNs = 0L
        sessionBuffers.clear()
        sessions.forEach { it.resetReadBuffersForSeek() }
        job.start()
    }

    /**
     * Stops and releases the old sessions, then starts each new one, except those with silent
     * volume, which are only paused. In-range sessions are also seeked to the clock time.
     * activeSessions is cleared, so updateActiveSessions seeks the in-range ones again, either
     * here when playback was requested or on the next render.
     */
    fun setSessions(newSessions: List<AudioTrackSession>) {
        val shouldRestart = playbackRequested.get()
        seekingJob.getAndSet(null)?.cancel(); startAudioJob.getAndSet(null)?.cancel()
        sessionBuffers.clear(); activeSessions.clear(); nullReadCount.clear(); lastRecoveryAtMs.clear(); contributedLastBurst.clear()
        if (shouldRestart) sessions.forEach { it.stop() }
        sessions.forEach { it.release() }
        sessions.clear()
        sessions.addAll(newSessions)
        val startTime = clock.currentTimeUs
        sessions.forEach { s ->
            val shouldBeActive = !isEffectivelySilentVolume(s.volume) && startTime >= s.timelineRange.start - LOOKAHEAD_US && startTime < s.timelineRange.end
            if (shouldBeActive) {
                s.setPaused(false)
                s.start()
                s.seek(startTime, false)
            } else if (isEffectivelySilentVolume(s.volume)) {
                s.setPaused(true)
            } else {
                s.setPaused(true)
                s.start()
            }
        }
        if (shouldRestart) {
            updateActiveSessions(startTime)
            synchronized(lifecycleLock) {
                startOutputIfRequested()
            }
        }
    }

    /**
     * A repeat call while playback is already requested only retries the output, and only when no
     * start job is running. A fresh start resets the fed position to the clock, starts every
     * session (pausing those out of range) and launches a preroll activation job that starts the
     * output only if the generation has not changed.
     */
    fun start() {
        synchronized(lifecycleLock) {
            if (released) return
            if (playbackRequested.getAndSet(true)) {
                if (startAudioJob.get()?.isActive != true) startOutputIfRequested()
                return
            }
            val generation = playbackGeneration.incrementAndGet()
            seekingJob.getAndSet(null)?.cancel()
            val startTime = clock.currentTimeUs
            lastFedTimeUs = startTime
            fedFracNs = 0L
            contributedLastBurst.clear(); activeSessions.clear(); nullReadCount.clear(); lastRecoveryAtMs.clear()
            sessions.forEach { s ->
                val shouldBeActive = !isEffectivelySilentVolume(s.volume) && startTime >= s.timelineRange.start - LOOKAHEAD_US && startTime < s.timelineRange.end
                if (!shouldBeActive) s.setPaused(true)
                s.start()
            }
            val job = scope.launch(start = CoroutineStart.LAZY) {
                updateActiveSessions(startTime, true)
                if (!isActive || !playbackRequested.get()) return@launch
                synchronized(lifecycleLock) {
                    if (isActive && generation == playbackGeneration.get()) startOutputIfRequested()
                }
            }
            // Lazy start means the job is stored before it runs, so a stop during the preroll can
            // cancel it.
            startAudioJob.getAndSet(job)?.cancel()
            job.start()
        }
    }

    /**
     * The generation bump invalidates any pending start job, and resetting lastFedTimeUs forces
     * the next render to resync to the clock.
     */
    fun stop() {
        synchronized(lifecycleLock) {
            playbackGeneration.incrementAndGet()
            playbackRequested.set(false)
            seekingJob.getAndSet(null)?.cancel(); startAudioJob.getAndSet(null)?.cancel()
            if (outputDelegate.isInitialized()) getAudioOutput().stop()
            sessions.forEach { it.stop() }
            lastFedTimeUs = -1L
            fedFracNs = 0L
            nullReadCount.clear()
            lastRecoveryAtMs.clear()
        }
    }

    /**
     * Loads the native library once when the class is initialized; a link failure is printed, not
     * thrown, so the class still loads.
     */
    companion object { init { try { System.loadLibrary("soundtouch") } catch (e: UnsatisfiedLinkError) { e.printStackTrace() } } }
}
