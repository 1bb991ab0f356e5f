package com.pribelio.sdk.composition

import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.pribelio.sdk.audio.AudioEngine
import com.pribelio.sdk.audio.AudioTrackSession
import com.pribelio.sdk.audio.TimelineClock
import com.pribelio.sdk.core.EdgeWidths
import com.pribelio.sdk.core.FrameProviderMode
import com.pribelio.sdk.core.OpenGLVideoCompositor
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.SegmentInfo
import com.pribelio.sdk.core.SharedDecoderFrameProvider
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.Transform
import com.pribelio.sdk.core.VideoComposition
import com.pribelio.sdk.core.VideoCompositionInstruction
import com.pribelio.sdk.core.VideoCompositionLayerInstruction
import com.pribelio.sdk.core.VideoCompositionRenderContext
import com.pribelio.sdk.core.VideoCompositionRenderRequest
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.decoder.VideoDecoder
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Plays an [AVMutableComposition]: builds its instructions and decoders, composes frames with
 * [OpenGLVideoCompositor] on the render thread, keeps a preview clock with audio, and renders
 * single frames and audio chunks for export.
 */
class AVPlayerItem @JvmOverloads constructor(renderEngine: RenderEngine? = null) {

    companion object {
        private const val TAG = "AVPlayerItem"

        /** How far ahead upcoming segment starts are decoded while previewing. */
        private const val PREWARM_WINDOW_US = 1_000_000L

        private const val PRESENT_VERTEX = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            uniform mat4 uMVPMatrix;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTexCoord = aTexCoord;
            }
        """

        private const val PRESENT_FRAGMENT = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """

        /**
         * A preview preroll is done when nothing was requested, when the ready bundles reach the
         * configured depth (or all requested ones, if fewer), or when it timed out.
         */
        @JvmStatic
        fun shouldCompletePreviewPreroll(
            readyDepth: Int,
            targetDepth: Int,
            configuredDepth: Int,
            elapsedMs: Long,
            timeoutMs: Long,
        ): Boolean =
            targetDepth <= 0 ||
                readyDepth >= minOf(configuredDepth.coerceAtLeast(1), targetDepth) ||
                elapsedMs >= timeoutMs

        /** Only video segments are decoded ahead; images, GIFs and subtitles draw at once. */
        @JvmStatic
        fun shouldPrewarmPreviewSegment(type: AVMediaType): Boolean = type == AVMediaType.VIDEO
    }

    /** Receives the preview's position and state; called on the playback thread. */
    interface PlayerStatusListener {
        fun onProgress(timeUs: Long, durationUs: Long)
        fun onPlayStateChanged(playing: Boolean)
        fun onCompleted()
    }

    /** One segment of a video track, in timeline order. */
    data class VideoTrackSegment(val trackID: Int, val segment: AVCompositionTrackSegment)

    private class RenderContext(override val size: RenderSize) : VideoCompositionRenderContext {
        override val renderTransform: Transform = Transform.IDENTITY
        override val colorSpace: String? = null
        override val edgeWidths: EdgeWidths? = null
        override val containsHighDynamicRangeContent: Boolean = false
        override val pixelAspectRatio: Float = 1f
    }

    private class RenderRequest(
        override val instruction: VideoCompositionInstruction,
        override val sourceFrameByTrackID: Map<Int, VideoFrame>,
        override val timeUs: Long,
        override val renderContext: VideoCompositionRenderContext,
        private val onFrame: (VideoFrame) -> Unit,
        private val onError: (Exception) -> Unit,
    ) : VideoCompositionRenderRequest {
        override fun finishCancelled() = Unit
        override fun finishWithComposedVideoFrame(frame: VideoFrame) = onFrame(frame)
        override fun finishWithError(error: Exception) = onError(error)
    }

    val renderEngine: RenderEngine = renderEngine ?: RenderEngine(null)

    internal val renderHandler: Handler
        get() = renderEngine.handler

    private val playbackThread = HandlerThread("AVPlayerItem-playback").apply { start() }

    /** Handler of the playback thread that drives preview ticks and configure work. */
    val playbackHandlerInstance: Handler = Handler(playbackThread.looper)

    /** Decoder type forced on every video asset; null lets each asset choose. */
    var forceDecoderType: AVDecoderType? = null

    var avComposition: AVMutableComposition? = null
        private set
    var renderSize: RenderSize? = null
        private set
    var frameRate: Int = 30
        private set

    internal val pendingConfigureCount = AtomicInteger(0)
    internal val previewPrerollSequence = AtomicLong(0L)
    internal val isPlayingState = AtomicBoolean(false)
    internal val isPausedState = AtomicBoolean(false)
    internal val previewClock = PreviewClock()

    private var useHardwareDecoder = true
    private var deferPreviewVideoDecoderOpen = false
    private var ownsComposition = false
    private var maxAliveVideo = DecoderManager.DEFAULT_VIDEO_POOL_MAX_ALIVE
    private var maxAliveImage = DecoderManager.DEFAULT_IMAGE_POOL_MAX_ALIVE

    // Render-thread state, installed by applyDecoderState.
    private var decoderManager: DecoderManager? = null
    private var videoComposition: VideoComposition? = null
    private var frameProvider: SharedDecoderFrameProvider? = null
    private var coordinator: PreviewDecodeCoordinator? = null
    private var trackTimeRanges: Map<Int, TimeRange> = emptyMap()
    private var videoTrackSegments: List<VideoTrackSegment> = emptyList()
    private var compositor: OpenGLVideoCompositor? = null
    private var presentExecutor: OpenGLShaderExecutor? = null
    private var previewSurface: EGLSurface? = null
    private var previewWidth = 0
    private var previewHeight = 0
    private var exportSurface: EGLSurface? = null
    private var exportSurfaceOwner: Surface? = null

    @Volatile
    private var totalDurationUs = 0L
    @Volatile
    private var playEndUs = Long.MAX_VALUE
    @Volatile
    private var listener: PlayerStatusListener? = null
    @Volatile
    private var released = false

    private val audioEngineDelegate = lazy {
        AudioEngine(object : TimelineClock {
            override fun getCurrentTimeUs(): Long = currentTime
            override fun isPlaying(): Boolean = this@AVPlayerItem.isPlaying
        })
    }
    private val audioEngine by audioEngineDelegate

    private val playbackTick = object : Runnable {
        override fun run() {
            if (released || !isPlayingState.get() || isPausedState.get()) return
            val position = previewClock.positionUs()
            val end = minOf(playEndUs, totalDurationUs)
            if (position >= end) {
                previewClock.reset(end)
                stopPlayback()
                listener?.onCompleted()
                renderCurrentFrame()
                return
            }
            coordinator?.requestAhead(position, end, RenderFrameInstructionLookup(this@AVPlayerItem))
            prewarmUpcomingSegments(position)
            renderCurrentFrame()
            listener?.onProgress(position, totalDurationUs)
            playbackHandlerInstance.postDelayed(this, (1000L / frameRate.coerceAtLeast(1)).coerceAtLeast(1L))
        }
    }

    val totalDuration: Long
        get() = totalDurationUs

    /** Preview position in timeline microseconds. */
    val currentTime: Long
        get() = previewClock.positionUs()

    val isPlaying: Boolean
        get() = isPlayingState.get() && !isPausedState.get()

    val isPaused: Boolean
        get() = isPausedState.get()

    /** True once a composition is installed and a preview surface is attached. */
    val canRefreshFirstFrame: Boolean
        get() = !released && previewSurface != null && frameProvider != null && !isConfiguring()

    /**
     * Builds instructions and decoders for [composition] at [renderSize]; returns when they are
     * installed on the render thread.
     */
    @JvmOverloads
    fun configure(
        composition: AVMutableComposition,
        renderSize: RenderSize,
        frameRate: Int = 30,
        useHardwareDecoder: Boolean = true,
        deferPreviewVideoDecoderOpen: Boolean = false,
        takeCompositionOwnership: Boolean = false,
        maxAliveVideo: Int = DecoderManager.DEFAULT_VIDEO_POOL_MAX_ALIVE,
        maxAliveImage: Int = DecoderManager.DEFAULT_IMAGE_POOL_MAX_ALIVE,
    ) {
        avComposition = composition
        this.renderSize = renderSize
        this.frameRate = frameRate
        this.useHardwareDecoder = useHardwareDecoder
        this.deferPreviewVideoDecoderOpen = deferPreviewVideoDecoderOpen
        ownsComposition = takeCompositionOwnership
        this.maxAliveVideo = maxAliveVideo
        this.maxAliveImage = maxAliveImage
        renderEngine.start()
        rebuild(synchronous = true)
    }

    /** Rebuilds instructions and decoders after the composition was edited, off the caller's thread. */
    fun refreshComposition() {
        rebuild(synchronous = false)
    }

    fun isConfiguring(): Boolean = pendingConfigureCount.get() > 0

    private fun rebuild(synchronous: Boolean) {
        val composition = avComposition ?: return
        val size = renderSize ?: return
        val startTs = System.currentTimeMillis()
        if (!synchronous) pendingConfigureCount.incrementAndGet()
        val configureDone = if (synchronous) CountDownLatch(1) else null
        val doDecoderWork: () -> Unit = {
            val instructions = InstructionBuilder().buildInstructions(composition, size)
            val newComposition = VideoCompositionBuilder()
                .setFrameRate(frameRate)
                .setRenderSize(size.width, size.height)
                .apply { instructions.forEach { addInstruction(it) } }
                .build()
            val manager = decoderManager ?: DecoderManager(
                renderEngine, maxAliveVideo, maxAliveImage,
                forceDecoderType ?: if (useHardwareDecoder) null else AVDecoderType.FFMPEG,
            )
            val visualTracks = composition.tracks.filter { it.mediaType != AVMediaType.AUDIO }
            val assets = visualTracks.flatMap { track -> track.segments.map { it.asset } }
            val toRelease = manager.prepareDecoders(assets, newComposition, composition)
            val segments = ArrayList<Pair<Int, SegmentInfo>>()
            val trackRanges = LinkedHashMap<Int, TimeRange>()
            val videoSegments = ArrayList<VideoTrackSegment>()
            for (track in visualTracks) {
                track.segments.forEachIndexed { index, segment ->
                    segments += track.trackID to SegmentInfo(
                        assetPath = segment.asset.path,
                        sourceTimeRange = segment.sourceTimeRange,
                        targetTimeRange = segment.targetTimeRange,
                        allowsContinuousCursor = segment.speed == 1f,
                        transitionFromPrevious = index > 0 && track.getTransitionBySourceTrackIndex(index - 1) != null,
                    )
                    if (track.mediaType == AVMediaType.VIDEO) videoSegments += VideoTrackSegment(track.trackID, segment)
                }
                if (track.segments.isNotEmpty()) {
                    val start = track.segments.minOf { it.targetTimeRange.start }
                    trackRanges[track.trackID] = TimeRange(start, track.segments.maxOf { it.targetTimeRange.end } - start)
                }
            }
            val commit = CommitOnRenderThreadAction(
                this, manager, toRelease, newComposition, segments, trackRanges,
                composition.durationUs(), videoSegments, synchronous, startTs,
            )
            if (synchronous) renderEngine.runSynchronously { commit() } else renderEngine.post { commit() }
            Unit
        }
        ConfigureAction(synchronous, this, doDecoderWork, configureDone)()
        configureDone?.await()
    }

    /** Installs a rebuilt composition; runs on the render thread. */
    @Suppress("UNCHECKED_CAST")
    internal fun applyDecoderState(
        resolvedManager: DecoderManager,
        toRelease: List<Any>,
        newComposition: VideoComposition?,
        newSegments: List<Pair<*, *>>,
        newTrackTimeRanges: Map<Int, TimeRange>,
        newTotalDurationUs: Long,
        videoTrackSegments: List<VideoTrackSegment>,
    ) {
        if (released) return
        decoderManager = resolvedManager
        toRelease.forEach { (it as? VideoDecoder)?.release() }
        videoComposition = newComposition
        trackTimeRanges = newTrackTimeRanges
        this.videoTrackSegments = videoTrackSegments
        val segments = newSegments as List<Pair<Int, SegmentInfo>>
        val compositionSegments = videoTrackSegments.map { it.trackID to it.segment }
        val provider = SharedDecoderFrameProvider(
            decodersByAsset = resolvedManager.videoDecoders,
            allSegments = segments,
            compositionSegments = compositionSegments,
            trackTimeRanges = newTrackTimeRanges,
            glHelper = renderEngine.glHelper,
            previewFrameIntervalUs = 1_000_000L / frameRate.coerceAtLeast(1),
            releaseDecodersOnRelease = false,
        )
        frameProvider?.let { old ->
            provider.adoptPositionTracking(old)
            old.release()
        }
        frameProvider = provider
        coordinator?.let { old -> old.close(ReleaseExistingTexturesAction(old)) }
        coordinator = if (deferPreviewVideoDecoderOpen) null else {
            PreviewDecodeCoordinator(provider, renderEngine, 1_000_000L / frameRate.coerceAtLeast(1))
        }
        totalDurationUs = newTotalDurationUs
        if (!deferPreviewVideoDecoderOpen) audioEngine.setSessions(buildAudioSessions())
        resolvedManager.startSubtitleGlyphPrewarm()
    }

    fun setListener(listener: PlayerStatusListener?) {
        this.listener = listener
    }

    fun setPreviewMuted(muted: Boolean) {
        audioEngine.previewMuted = muted
    }

    /** The instruction covering [timeUs]; the last one for the end of the timeline. */
    fun findInstructionForTime(timeUs: Long): VideoCompositionInstruction? {
        val instructions = videoComposition?.instructions ?: return null
        return instructions.firstOrNull { timeUs >= it.timeRange.start && timeUs < it.timeRange.end }
            ?: instructions.lastOrNull { it.timeRange.end == timeUs }
    }

    /** Composes the frame at [timeUs]; render thread only. */
    private fun composeFrame(timeUs: Long, mode: FrameProviderMode): VideoFrame? {
        val instruction = findInstructionForTime(timeUs) ?: return null
        val provider = frameProvider ?: return null
        val size = renderSize ?: return null
        val snapshot = if (mode == FrameProviderMode.PREVIEW && isPlaying) {
            coordinator?.acquireSnapshot(instruction, timeUs)
        } else {
            null
        }
        try {
            val frames = snapshot?.frames?.takeIf { it.isNotEmpty() }
                ?: provider.getFrames(instruction, timeUs, mode)
            val renderedFrame = Ref.ObjectRef<VideoFrame?>()
            val renderError = Ref.ObjectRef<Exception?>()
            val engineCompositor = compositor ?: OpenGLVideoCompositor(renderEngine).also { compositor = it }
            engineCompositor.startRequest(
                RenderRequest(
                    instruction, frames, timeUs, RenderContext(size),
                    RenderedFrameSetter(renderedFrame), RenderErrorSetter(renderError),
                )
            )
            renderError.element?.let { throw it }
            return renderedFrame.element
        } finally {
            snapshot?.release()
        }
    }

    /** Draws [frame] over the whole of the current surface of [width] x [height]. */
    private fun present(frame: VideoFrame, width: Int, height: Int) {
        val executor = presentExecutor ?: OpenGLShaderExecutor(renderEngine.glHelper).also { presentExecutor = it }
        val program = executor.getOrCreateProgram("av_player_present", PRESENT_VERTEX, PRESENT_FRAGMENT)
        renderEngine.glHelper.unbindFBO()
        renderEngine.glHelper.setViewport(0, 0, width, height)
        renderEngine.glHelper.clearColor(0f, 0f, 0f, 1f)
        renderEngine.glHelper.disableBlend()
        executor.useProgram(program) {
            setTexture("uTexture", GLES20.GL_TEXTURE0, frame.textureId)
            setIdentityMVPMatrix()
            drawQuad()
        }
    }

    /**
     * Renders the frame at [timeUs] into the encoder [surface] stamped with that time, then calls
     * [completion] with the emitted time, or -1 when no frame could be rendered. With
     * [requireExactEmit] a time no instruction covers fails instead of repeating a frame.
     */
    @JvmOverloads
    fun renderFrameAtTimeForExport(
        timeUs: Long,
        surface: Surface,
        width: Int,
        height: Int,
        requireExactEmit: Boolean = false,
        completion: (Long) -> Unit,
    ) {
        renderEngine.post {
            val emitted = try {
                val instructionTime = if (!requireExactEmit && findInstructionForTime(timeUs) == null) {
                    (totalDurationUs - 1).coerceAtLeast(0L)
                } else {
                    timeUs
                }
                val frame = composeFrame(instructionTime, FrameProviderMode.EXPORT)
                val target = exportSurfaceFor(surface)
                if (frame == null || target == null || !renderEngine.glHelper.makeCurrent(target)) {
                    -1L
                } else {
                    present(frame, width, height)
                    renderEngine.glHelper.setPresentationTime(target, timeUs * 1000L)
                    renderEngine.glHelper.swapBuffers(target)
                    timeUs
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Export frame at ${timeUs}us failed", e)
                -1L
            } finally {
                renderEngine.switchToOffScreenSurface()
            }
            completion(emitted)
        }
    }

    private fun exportSurfaceFor(surface: Surface): EGLSurface? {
        if (exportSurfaceOwner !== surface) {
            renderEngine.glHelper.destroySurface(exportSurface)
            exportSurface = renderEngine.glHelper.createWindowSurface(surface)
            exportSurfaceOwner = surface
        }
        return exportSurface
    }

    /** Decodes the frames at [timeUs] once so the first export frame does not wait for decoders. */
    fun prewarmForExport(timeUs: Long) {
        renderEngine.runSynchronously {
            val instruction = findInstructionForTime(timeUs) ?: return@runSynchronously
            frameProvider?.getFrames(instruction, timeUs, FrameProviderMode.EXPORT)
        }
    }

    fun prewarmSubtitlesForExport() {
        decoderManager?.prewarmSubtitleGlyphs()
    }

    /** Creates the audio sessions of every audio and video track, producing in [chunkDurationUs] steps. */
    fun startAudioSessions(chunkDurationUs: Long) {
        val sessions = buildAudioSessions()
        audioEngine.setSessions(sessions)
        sessions.forEach { it.start(chunkDurationUs) }
    }

    /** Mixed stereo PCM of [durationUs] starting at [startUs]; empty when no track sounds there. */
    fun renderAudioFrame(startUs: Long, durationUs: Long): ShortArray =
        audioEngine.fetchExportAudio(startUs, durationUs)

    private fun buildAudioSessions(): List<AudioTrackSession> {
        val composition = avComposition ?: return emptyList()
        return composition.tracks
            .filter { it.mediaType == AVMediaType.AUDIO || it.mediaType == AVMediaType.VIDEO }
            .flatMap { track ->
                track.segments
                    .filter { it.asset.type == AVMediaType.AUDIO || it.asset.type == AVMediaType.VIDEO }
                    .map { AudioTrackSession(track.trackID, it.asset.path, it) }
            }
    }

    // ---------------------------------------------------------------- preview ----

    fun onSurfaceReady(surface: Surface, width: Int, height: Int) {
        renderEngine.post {
            renderEngine.glHelper.destroySurface(previewSurface)
            previewSurface = renderEngine.glHelper.createWindowSurface(surface)
            previewWidth = width
            previewHeight = height
        }
        renderCurrentFrame()
    }

    fun onSurfaceSizeChanged(width: Int, height: Int) {
        renderEngine.post {
            previewWidth = width
            previewHeight = height
        }
        renderCurrentFrame()
    }

    fun onSurfaceDestroyed() {
        renderEngine.post {
            renderEngine.glHelper.destroySurface(previewSurface)
            previewSurface = null
        }
    }

    /** Draws the frame at the preview position onto the preview surface. */
    fun renderCurrentFrame() {
        renderEngine.post {
            val surface = previewSurface ?: return@post
            try {
                val frame = composeFrame(currentTime, FrameProviderMode.PREVIEW) ?: return@post
                if (renderEngine.glHelper.makeCurrent(surface)) {
                    present(frame, previewWidth, previewHeight)
                    renderEngine.glHelper.swapBuffers(surface)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Preview frame at ${currentTime}us failed", e)
            } finally {
                renderEngine.switchToOffScreenSurface()
            }
        }
    }

    /** Decodes and composes the frame at [timeUs]; true when a frame came out. */
    fun prewarmPreviewFirstFrame(timeUs: Long): Boolean =
        renderEngine.runSynchronously {
            try {
                (composeFrame(timeUs, FrameProviderMode.PREVIEW)?.textureId ?: 0) != 0
            } catch (e: Exception) {
                Logger.w(TAG, "First frame prewarm failed: ${e.message}")
                false
            }
        }

    fun refreshFirstFrame() {
        renderCurrentFrame()
    }

    fun invalidateAssetFrameCache(assetPath: String) {
        renderEngine.post {
            frameProvider?.invalidateAssetCache(assetPath)
            coordinator?.invalidate()
        }
        renderCurrentFrame()
    }

    /** Starts playing from the preview position, after a preroll when decodes run ahead. */
    fun start() {
        if (released || isPlaying) return
        isPausedState.set(false)
        isPlayingState.set(true)
        val anchor = previewClock.positionUs()
        val end = minOf(playEndUs, totalDurationUs)
        val activeCoordinator = coordinator
        val ticket = activeCoordinator?.requestPreroll(anchor, end, PrerollInstructionLookup(this))
        if (activeCoordinator == null || ticket == null) {
            beginClock()
            return
        }
        val token = previewPrerollSequence.incrementAndGet()
        playbackHandlerInstance.post(
            PreviewPrerollPoll(
                this, token, anchor, activeCoordinator, ticket, System.nanoTime(),
                PreviewPipelineConfig.prerollTimeoutMs, PreviewPipelineConfig.prerollReadyDepth, "start",
            )
        )
    }

    /** Called by the preroll poll once enough frames are decoded ahead; starts the clock. */
    internal fun completePreviewPreroll(
        token: Long,
        reason: String,
        elapsedMs: Long,
        readyDepth: Int,
        targetDepth: Int,
        timedOut: Boolean,
        stale: Boolean,
    ) {
        if (previewPrerollSequence.get() != token || !isPlayingState.get() || isPausedState.get()) return
        Logger.d(TAG, "Preroll $reason done in ${elapsedMs}ms ready=$readyDepth/$targetDepth timedOut=$timedOut stale=$stale")
        beginClock()
    }

    private fun beginClock() {
        previewClock.startAndGet()
        audioEngine.start()
        listener?.onPlayStateChanged(true)
        playbackHandlerInstance.removeCallbacks(playbackTick)
        playbackHandlerInstance.post(playbackTick)
    }

    /** Plays [range] once: seeks to its start and stops at its end. */
    fun play(range: TimeRange) {
        seekTo(range.start)
        playEndUs = range.end
        start()
    }

    fun pause() {
        if (!isPlayingState.get() || isPausedState.getAndSet(true)) return
        previewPrerollSequence.incrementAndGet()
        previewClock.freeze()
        audioEngine.stop()
        playbackHandlerInstance.removeCallbacks(playbackTick)
        listener?.onPlayStateChanged(false)
    }

    fun resume() {
        if (isPausedState.get()) {
            isPausedState.set(false)
            isPlayingState.set(false)
            start()
        }
    }

    fun stop() {
        stopPlayback()
        playEndUs = Long.MAX_VALUE
    }

    private fun stopPlayback() {
        val wasPlaying = isPlayingState.getAndSet(false)
        isPausedState.set(false)
        previewPrerollSequence.incrementAndGet()
        previewClock.freeze()
        if (wasPlaying) {
            if (audioEngineDelegate.isInitialized()) audioEngine.stop()
            listener?.onPlayStateChanged(false)
        }
        playbackHandlerInstance.removeCallbacks(playbackTick)
    }

    /** Moves the preview to [timeUs] and shows that frame; playing continues from there. */
    fun seekTo(timeUs: Long) {
        val playing = isPlaying
        previewClock.reset(timeUs)
        renderEngine.post {
            frameProvider?.resetForSeek(timeUs)
            coordinator?.invalidate()
        }
        audioEngine.seekTo(timeUs)
        if (playing) previewClock.startAndGet()
        renderCurrentFrame()
    }

    /** Requests decodes of video segments that start within the prewarm window after [timeUs]. */
    private fun prewarmUpcomingSegments(timeUs: Long) {
        val activeCoordinator = coordinator ?: return
        val provider = frameProvider ?: return
        val instructions = videoComposition?.instructions ?: return
        val activeLayers = findInstructionForTime(timeUs)?.layers.orEmpty()
        instructions.asSequence()
            .filter(PrewarmCandidateFilter(timeUs, timeUs + PREWARM_WINDOW_US))
            .flatMap(PrewarmInstructionMapper(provider, timeUs, activeLayers))
            .forEach { (startUs, layer: VideoCompositionLayerInstruction) ->
                provider.resolvePreviewPrewarmRequest(layer, startUs)?.let(activeCoordinator::requestPrewarm)
            }
    }

    /**
     * Stops playback and frees decoders, GL objects and audio. With [sync] the call returns after
     * the render thread has released them.
     */
    @JvmOverloads
    fun release(sync: Boolean = false) {
        if (released) return
        stopPlayback()
        released = true
        val cleanup = Runnable {
            frameProvider?.release()
            frameProvider = null
            compositor?.release(true)
            compositor = null
            presentExecutor?.release()
            presentExecutor = null
            decoderManager?.cancelSubtitleGlyphPrewarm()
            decoderManager?.releaseAll()
            decoderManager = null
            renderEngine.glHelper.destroySurface(previewSurface)
            previewSurface = null
            renderEngine.glHelper.destroySurface(exportSurface)
            exportSurface = null
            exportSurfaceOwner = null
            if (ownsComposition) avComposition?.release(renderEngine)
        }
        val activeCoordinator = coordinator
        coordinator = null
        val releaseOnRenderThread = ReleaseAction(sync, Thread.currentThread() == renderHandler.looper.thread, this, cleanup)
        if (activeCoordinator != null) {
            activeCoordinator.close(ClosePreviewDecodeCoordinatorAction(activeCoordinator, NoOpAction))
        }
        if (sync && Thread.currentThread() != renderHandler.looper.thread) {
            renderEngine.runSynchronously { cleanup.run() }
        } else {
            releaseOnRenderThread()
        }
        if (audioEngineDelegate.isInitialized()) audioEngine.release()
        playbackThread.quitSafely()
    }
}
