/*
 * Keeps a bounded pool of GPU textures per preview stream, each holding a copy of one decoded
 * frame so consumers can read it later. A slot moves FREE to FILLING in reserve, to READY in
 * capture, to READING in acquire and back to READY in releaseReading; abandon returns an
 * unfinished FILLING slot to FREE. All slot states, maps, byte totals and the protected set are
 * guarded by one lock, while GL work runs on the render engine thread with the lock dropped around
 * GL calls. Reservation ids and generations let capture detect that a slot was claimed again
 * during the copy. A byte budget caps texture memory by evicting FREE or READY slots by rank, and
 * canAllocatePreviewStorage decides whether an allocation may still go over budget.
 */
package com.pribelio.sdk.composition

import android.opengl.EGL14
import android.opengl.GLES20
import com.pribelio.sdk.core.AlphaMode
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderEngine
import com.pribelio.sdk.core.ResolvedLayerFrameRequest
import com.pribelio.sdk.core.VideoFrame
import com.pribelio.sdk.core.getStorageHeight
import com.pribelio.sdk.core.getStorageWidth
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * preferredDepth caps how many slots one stream key may own; byteBudget is compared against
 * allocatedBytes, counted as 4 bytes per storage pixel.
 */
internal class PreviewFrameStore(
    private val renderEngine: RenderEngine,
    private val preferredDepth: Int,
    private val byteBudget: Long,
) {
    /**
     * RECLAIMING is set only inside ensureStorage on slots chosen for eviction, so no other path
     * selects them before their textures are deleted.
     */
    enum class State { FREE, FILLING, READY, READING, RECLAIMING }

    /**
     * Most fields are changed under the store's lock; the GL ids and storage size of the slot
     * being filled are also written on the GL thread in ensureStorage.
     */
    class Slot(
        val key: PreviewFrameStreamKey,
    ) {
        /**
         * A value of 0 means no GL object exists yet, and ensureStorage then allocates one on the
         * next capture.
         */
        var textureId: Int = 0
        var fboId: Int = 0
        /**
         * Storage size is the allocated texture size, while the logical size is the frame's
         * visible size; the two can differ.
         */
        var storageWidth: Int = 0
        var storageHeight: Int = 0
        var logicalWidth: Int = 0
        var logicalHeight: Int = 0
        var sourcePtsUs: Long = 0L
        var alphaMode: AlphaMode =
            AlphaMode.STRAIGHT
        var state: State = State.FREE
        /**
         * Counts overlapping acquire holders; releaseReading turns the slot back to READY only
         * when this reaches zero.
         */
        var readerCount: Int = 0
        /**
         * Overwritten by every reserve, so a Reservation whose id no longer matches belongs to an
         * earlier claim and is refused.
         */
        var reservationId: Long = 0L
        var generation: Long = 0L
        var timelineTimeUs: Long = 0L

        /**
         * The returned frame refers to the slot's own texture rather than a copy, so it is only
         * meaningful while the slot is held; eviction and releaseAsync delete that texture.
         */
        fun asVideoFrame(): VideoFrame = DefaultVideoFrame(
            textureId = textureId,
            textureWidth = logicalWidth,
            textureHeight = logicalHeight,
            presentationTimeStamp = sourcePtsUs,
            alphaMode = alphaMode,
            storageWidth = storageWidth,
            storageHeight = storageHeight,
        )
    }

    /**
     * Holds the id and generation as they were at reserve time; capture and abandon compare them
     * with the slot's current fields.
     */
    data class Reservation(
        val slot: Slot,
        val id: Long,
        val generation: Long,
    )

    /**
     * Records the last generation and timeline time a consumer asked for on a stream, which
     * reserve and ensureStorage pass to the reuse and eviction rules.
     */
    private data class ConsumerWatermark(
        val generation: Long,
        val timelineTimeUs: Long,
    )

    private val lock = Any()
    /**
     * Each list grows up to preferredDepth and is only emptied by releaseAsync.
     */
    private val slotsByKey = mutableMapOf<PreviewFrameStreamKey, MutableList<Slot>>()
    private val consumerWatermarks = HashMap<PreviewFrameStreamKey, ConsumerWatermark>()
    /**
     * Incremented before use, so the first id is 1 and a slot's default 0 never matches a real
     * reservation.
     */
    private val reservationSequence = AtomicLong(0)
    private val released = AtomicBoolean(false)
    private val evictedSlotCount = AtomicLong(0)
    /**
     * protectedDeferralCount, sharedReadAcquireCount and protectedOverBudgetAllocationCount are
     * reset each time stats() reads them; evictedSlotCount is cumulative.
     */
    private val protectedDeferralCount = AtomicLong(0)
    private val protectedOverBudgetAllocationCount = AtomicLong(0)
    private val sharedReadAcquireCount = AtomicLong(0)
    private var allocatedBytes = 0L
    /**
     * Only moves forward; updateProtectedWindow ignores older generations.
     */
    private var protectedGeneration = 0L
    private var protectedRequests: Set<PreviewDecodeRequestKey> = emptySet()
    /**
     * Created lazily on the GL thread in captureTexture and released in releaseAsync.
     */
    private var shaderExecutor: OpenGLShaderExecutor? = null

    /**
     * Picks the first FREE slot, else a new slot while under preferredDepth, else the oldest READY
     * slot that canReusePreviewReadySlot allows. For example, with depth 3 and three reusable
     * READY slots at 100, 200 and 300 µs, the 100 µs slot is taken. A new slot has no texture
     * until capture allocates one.
     */
    fun reserve(
        key: PreviewFrameStreamKey,
        generationId: Long,
        timelineTimeUs: Long,
    ): Reservation? = synchronized(lock) {
        if (released.get()) return null
        val streamSlots = slotsByKey.getOrPut(key) { ArrayList(preferredDepth) }
        var slot = streamSlots.firstOrNull { it.state == State.FREE }
        if (slot == null && streamSlots.size < preferredDepth) {
            slot = Slot(key).also { streamSlots += it }
        }
        // FILLING, READING and RECLAIMING slots are never candidates here.
        if (slot == null) {
            val watermark = consumerWatermarks[key]
            slot = streamSlots
                .filter {
                    it.state == State.READY &&
                        canReusePreviewReadySlot(
                            candidateGeneration = it.generation,
                            candidateTimelineTimeUs = it.timelineTimeUs,
                            authoritativeGeneration = generationId,
                            consumerGeneration = watermark?.generation,
                            consumerTimelineTimeUs = watermark?.timelineTimeUs,
                        )
                }
                .minByOrNull { it.timelineTimeUs }
        }
        // Null here means every slot is in use or kept by the reuse rule, and this is counted as a
        // deferral; the null after release is not counted.
        if (slot == null) {
            protectedDeferralCount.incrementAndGet()
            return null
        }
        val reservationId = reservationSequence.incrementAndGet()
        // Marking FILLING inside the lock keeps any other reserve from taking the same slot.
        slot.state = State.FILLING
        slot.readerCount = 0
        slot.reservationId = reservationId
        slot.generation = generationId
        slot.timelineTimeUs = timelineTimeUs
        return Reservation(slot, reservationId, generationId)
    }

    /**
     * Copies the frame into the reserved slot's texture and publishes it as READY. The generation
     * check runs before posting to the GL thread to skip wasted work, again inside it because
     * waiting may have made the generation stale, and again after the copy. On any false return
     * the slot is left as it was.
     */
    fun capture(
        reservation: Reservation,
        frame: VideoFrame,
        generationIsCurrent: () -> Boolean,
    ): Boolean {
        if (released.get() || !generationIsCurrent()) return false
        var captured = false
        renderEngine.runSynchronously {
            if (released.get() || !generationIsCurrent() || !isFilling(reservation)) return@runSynchronously
            // Ensures a context is current so the copy's GL calls have something to act on.
            if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
                renderEngine.switchToOffScreenSurface()
            }
            captured = captureTexture(frame, reservation.slot)
        }
        if (!captured || !generationIsCurrent()) return false
        // Re-checked under the lock because abandon, reserve or releaseAsync may have changed the
        // slot between the GL copy and this point.
        return synchronized(lock) {
            val slot = reservation.slot
            if (released.get() || slot.state != State.FILLING ||
                slot.reservationId != reservation.id || slot.generation != reservation.generation
            ) {
                return@synchronized false
            }
            // Only the logical metadata is set here; storage size and texture ids were set by
            // ensureStorage during the copy.
            slot.logicalWidth = frame.textureWidth
            slot.logicalHeight = frame.textureHeight
            slot.sourcePtsUs = frame.presentationTimeStamp
            slot.alphaMode = frame.alphaMode
            slot.readerCount = 0
            slot.state = State.READY
            true
        }
    }

    /**
     * Acts only while the slot still belongs to this reservation, so a late abandon cannot free a
     * slot that was reserved again.
     */
    fun abandon(reservation: Reservation) {
        synchronized(lock) {
            val slot = reservation.slot
            if (slot.state == State.FILLING && slot.reservationId == reservation.id) {
                slot.state = State.FREE
                slot.readerCount = 0
            }
        }
    }

    /**
     * READING counts as ready, since the frame is still intact; the match on generation and time
     * must be exact.
     */
    fun containsReady(
        key: PreviewFrameStreamKey,
        generation: Long,
        timelineTimeUs: Long,
    ): Boolean = synchronized(lock) {
        slotsByKey[key]?.any {
            it.generation == generation &&
                it.timelineTimeUs == timelineTimeUs &&
                (it.state == State.READY || it.state == State.READING)
        } == true
    }

    /**
     * Any state other than FREE matches, so FILLING and RECLAIMING slots count too.
     */
    fun containsReadyOrFilling(
        key: PreviewFrameStreamKey,
        generation: Long,
        timelineTimeUs: Long,
    ): Boolean = synchronized(lock) {
        slotsByKey[key]?.any {
            it.generation == generation &&
                it.timelineTimeUs == timelineTimeUs &&
                it.state != State.FREE
        } == true
    }

    /**
     * Records the consumer watermark first, even when nothing is readable. It then returns the
     * newest slot that isPreviewSlotReadable accepts and marks it READING. Older READY slots of
     * the same generation are then set to FREE, but keep their textures for reuse. Example: READY
     * slots at 100 and 200 µs; acquiring picks 200, and 100 becomes FREE.
     */
    fun acquire(
        key: PreviewFrameStreamKey,
        generation: Long,
        timelineTimeUs: Long,
        holdWindowUs: Long,
    ): Slot? = synchronized(lock) {
        consumerWatermarks[key] = ConsumerWatermark(generation, timelineTimeUs)
        val slot = slotsByKey[key]
            ?.filter {
                isPreviewSlotReadable(
                    state = it.state,
                    slotGeneration = it.generation,
                    expectedGeneration = generation,
                    sourceTimeUs = it.timelineTimeUs,
                    timelineTimeUs = timelineTimeUs,
                    holdWindowUs = holdWindowUs,
                )
            }
            ?.maxByOrNull { it.timelineTimeUs }
            ?: return@synchronized null
        // A slot already READING is shared, and readerCount tracks each holder.
        if (slot.state == State.READING) sharedReadAcquireCount.incrementAndGet()
        slot.state = State.READING
        slot.readerCount += 1
        // Free READY slots of the same generation that the acquired frame supersedes.
        slotsByKey[key]?.forEach { candidate ->
            if (
                candidate !== slot &&
                candidate.state == State.READY &&
                candidate.generation == generation &&
                candidate.timelineTimeUs < slot.timelineTimeUs
            ) {
                candidate.state = State.FREE
                candidate.readerCount = 0
            }
        }
        slot
    }

    /**
     * Expects one release per successful acquire; extra releases on a slot that is not READING or
     * has no readers are ignored.
     */
    fun releaseReading(slots: List<Slot>) {
        synchronized(lock) {
            slots.forEach { slot ->
                if (slot.state == State.READING && slot.readerCount > 0) {
                    slot.readerCount -= 1
                    if (slot.readerCount == 0) slot.state = State.READY
                }
            }
        }
    }

    /**
     * Builds the protected key set outside the lock from the bundles starting at
     * firstRequestIndex, with a negative index treated as 0. An older generation is dropped, while
     * an equal one replaces the set. These keys make slots count as explicitly protected in
     * ensureStorage and stats.
     */
    fun updateProtectedWindow(
        protectedGeneration: Long,
        bundles: List<List<ResolvedLayerFrameRequest>>,
        firstRequestIndex: Int,
    ) {
        val protectedKeys = HashSet<PreviewDecodeRequestKey>()
        bundles.drop(firstRequestIndex.coerceAtLeast(0)).forEach { snapshot ->
            snapshot.forEach { request ->
                protectedKeys += PreviewDecodeRequestKey(
                    generation = protectedGeneration,
                    stream = streamKey(request),
                    timelineTimeUs = request.timelineTimeUs,
                )
            }
        }
        synchronized(lock) {
            if (protectedGeneration < this.protectedGeneration) return
            this.protectedGeneration = protectedGeneration
            protectedRequests = protectedKeys
        }
    }

    /**
     * compareAndSet lets only the first call proceed, and the flag it sets makes reserve and
     * capture refuse work. Slots are listed under the lock, but their GL objects are deleted on
     * the GL thread without holding it.
     */
    fun releaseAsync() {
        if (!released.compareAndSet(false, true)) return
        renderEngine.post {
            val allSlots = synchronized(lock) {
                slotsByKey.values.flatten()
            }
            allSlots.forEach { slot ->
                if (slot.fboId != 0) renderEngine.glHelper.deleteFBO(slot.fboId)
                if (slot.textureId != 0) renderEngine.glHelper.deleteTexture(slot.textureId)
                slot.fboId = 0
                slot.textureId = 0
            }
            shaderExecutor?.release()
            shaderExecutor = null
            synchronized(lock) {
                slotsByKey.clear()
                consumerWatermarks.clear()
                allocatedBytes = 0L
            }
        }
    }

    /**
     * Values from the three reset counters cover only the time since the previous stats() call.
     * budgetOverrunBytes is never negative; for example, 12 MB allocated against a 10 MB budget
     * reports 2 MB.
     */
    fun stats(): Stats {
        synchronized(lock) {
            val slots = slotsByKey.values.flatten()
            return Stats(
                streams = slotsByKey.size,
                readySlots = slots.count { it.state == State.READY },
                fillingSlots = slots.count { it.state == State.FILLING },
                readingSlots = slots.count { it.state == State.READING },
                protectedSlots = slots.count {
                    it.state != State.FREE && isExplicitlyProtectedLocked(it)
                },
                allocatedBytes = allocatedBytes,
                budgetBytes = byteBudget,
                evictedSlots = evictedSlotCount.get(),
                protectedDeferrals = protectedDeferralCount.getAndSet(0),
                sharedReadAcquires = sharedReadAcquireCount.getAndSet(0),
                budgetOverrunBytes = (allocatedBytes - byteBudget).coerceAtLeast(0L),
                protectedOverBudgetAllocations = protectedOverBudgetAllocationCount.getAndSet(0),
            )
        }
    }

    data class Stats(
        val streams: Int,
        val readySlots: Int,
        val fillingSlots: Int,
        val readingSlots: Int,
        val allocatedBytes: Long,
        val budgetBytes: Long,
        val evictedSlots: Long,
        val protectedDeferrals: Long,
        val protectedSlots: Int,
        val sharedReadAcquires: Long,
        val budgetOverrunBytes: Long,
        val protectedOverBudgetAllocations: Long,
    )

    /**
     * Runs on the GL thread from captureTexture and keeps existing storage when the size is
     * unchanged. Otherwise it computes 4 bytes per pixel (1920x1080 gives 8,294,400) and raises
     * the budget to at least that size, so one frame larger than the budget is not refused for
     * size alone. If the projected total is still too high, it marks ranked FREE or READY victims
     * as RECLAIMING, lowest rank and oldest first, until the total fits.
     */
    private fun ensureStorage(slot: Slot, width: Int, height: Int): Boolean {
        if (width <= 0 || height <= 0) return false
        if (slot.textureId != 0 && slot.storageWidth == width && slot.storageHeight == height) {
            return true
        }
        val newBytes = width.toLong() * height.toLong() * 4L
        val oldBytes = slot.storageWidth.toLong() * slot.storageHeight.toLong() * 4L
        val reclaimSlots = mutableListOf<Pair<Slot, State>>()
        val canAllocate = synchronized(lock) {
            val effectiveBudget = maxOf(byteBudget, newBytes)
            val slotIsExplicitlyProtected = isExplicitlyProtectedLocked(slot)
            // The slot's own old storage is subtracted because it is deleted below before the new
            // texture is created.
            var projected = allocatedBytes - oldBytes + newBytes
            if (projected > effectiveBudget) {
                val candidates = slotsByKey.values
                    .flatten()
                    .filter { candidate ->
                        candidate !== slot &&
                            candidate.textureId != 0 &&
                            (candidate.state == State.FREE || candidate.state == State.READY)
                    }
                    .map { candidate ->
                        val watermark = consumerWatermarks[candidate.key]
                        candidate to previewEvictionRank(
                            candidateGeneration = candidate.generation,
                            authoritativeGeneration = protectedGeneration,
                            candidateTimelineTimeUs = candidate.timelineTimeUs,
                            consumerGeneration = watermark?.generation,
                            consumerTimelineTimeUs = watermark?.timelineTimeUs,
                            isExactlyProtected = candidate.state != State.FREE &&
                                isExplicitlyProtectedLocked(candidate),
                        )
                    }
                    .filter { (_, rank) ->
                        rank != Int.MAX_VALUE
                    }
                    .sortedWith(compareBy<Pair<Slot, Int>>({ it.second }, { it.first.timelineTimeUs }))
                for ((candidate, _) in candidates) {
                    val previousState = candidate.state
                    candidate.state = State.RECLAIMING
                    projected -= slotBytes(candidate)
                    reclaimSlots += candidate to previousState
                    if (projected <= effectiveBudget) break
                }
            }
            // allocatedBytes already excludes the victims' bytes, so deleting them below does not
            // subtract them again.
            if (canAllocatePreviewStorage(projected, effectiveBudget, slotIsExplicitlyProtected)) {
                allocatedBytes = projected
                if (projected > effectiveBudget) protectedOverBudgetAllocationCount.incrementAndGet()
                true
            } else {
                // When allocation is refused, the victims get back their earlier states and keep
                // their textures.
                reclaimSlots.forEach { (candidate, previousState) ->
                    candidate.state = previousState
                }
                reclaimSlots.clear()
                false
            }
        }
        if (!canAllocate) return false
        /**
         * Victim textures are deleted outside the lock; their RECLAIMING state keeps reserve and
         * acquire away until they are reset to FREE.
         */
        reclaimSlots.forEach { (candidate, _) ->
            if (candidate.fboId != 0) renderEngine.glHelper.deleteFBO(candidate.fboId)
            if (candidate.textureId != 0) renderEngine.glHelper.deleteTexture(candidate.textureId)
            synchronized(lock) {
                candidate.textureId = 0
                candidate.fboId = 0
                candidate.storageWidth = 0
                candidate.storageHeight = 0
                candidate.logicalWidth = 0
                candidate.logicalHeight = 0
                candidate.state = State.FREE
                candidate.readerCount = 0
            }
            evictedSlotCount.incrementAndGet()
        }

        if (slot.fboId != 0) renderEngine.glHelper.deleteFBO(slot.fboId)
        if (slot.textureId != 0) renderEngine.glHelper.deleteTexture(slot.textureId)
        var textureId = 0
        var fboId = 0
        return try {
            textureId = renderEngine.glHelper.createTexture(width, height)
            fboId = renderEngine.glHelper.createFBO(textureId, width, height)
            slot.textureId = textureId
            slot.fboId = fboId
            slot.storageWidth = width
            slot.storageHeight = height
            true
        } catch (exception: Exception) {
            // Removing newBytes leaves the total equal to the earlier total minus the old storage,
            // which matches the slot now having no texture.
            synchronized(lock) { allocatedBytes -= newBytes }
            if (fboId != 0) renderEngine.glHelper.deleteFBO(fboId)
            if (textureId != 0) renderEngine.glHelper.deleteTexture(textureId)
            slot.textureId = 0
            slot.fboId = 0
            slot.storageWidth = 0
            slot.storageHeight = 0
            Logger.e(TAG, "preview slot allocation failed: ${width}x$height", exception)
            false
        }
    }

    /**
     * Saves framebuffer, viewport, blend, program, active unit and unit-0 binding, then draws the
     * frame into the slot's FBO with a pass-through shader. The finally block restores that state
     * even after the early return for failed storage.
     */
    private fun captureTexture(frame: VideoFrame, slot: Slot): Boolean {
        val glHelper = renderEngine.glHelper
        val previousFbo = glHelper.getCurrentFBO()
        val previousViewport = IntArray(4)
        val previousActiveTexture = IntArray(1)
        val previousProgram = IntArray(1)
        val previousTexture = IntArray(1)
        val previousBlend = GLES20.glIsEnabled(GLES20.GL_BLEND)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE, previousActiveTexture, 0)
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, previousProgram, 0)
        // Unit 0 is made active before the binding is read, so the saved binding is the one the
        // copy overwrites.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, previousTexture, 0)
        return try {
            if (!ensureStorage(slot, frame.getStorageWidth(), frame.getStorageHeight())) return false
            glHelper.bindFBO(slot.fboId)
            GLES20.glViewport(0, 0, slot.storageWidth, slot.storageHeight)
            // Blending is turned off so the source pixels, alpha included, replace the slot's
            // contents instead of mixing with the previous frame.
            GLES20.glDisable(GLES20.GL_BLEND)
            val executor = shaderExecutor ?: OpenGLShaderExecutor(glHelper).also {
                shaderExecutor = it
            }
            val program = executor.getOrCreateProgram(
                key = "preview_frame_copy",
                vertexShader = COPY_VERTEX_SHADER,
                fragmentShader = COPY_FRAGMENT_SHADER,
            )
            executor.useProgram(program) {
                setTexture("uTexture", GLES20.GL_TEXTURE0, frame.textureId)
                drawQuad()
            }
            true
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFbo)
            GLES20.glViewport(
                previousViewport[0],
                previousViewport[1],
                previousViewport[2],
                previousViewport[3],
            )
            if (previousBlend) GLES20.glEnable(GLES20.GL_BLEND) else GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glUseProgram(previousProgram[0])
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previousTexture[0])
            GLES20.glActiveTexture(previousActiveTexture[0])
        }
    }

    /**
     * Checked under the lock from the GL thread so capture skips the copy when the reservation was
     * abandoned or the slot reused.
     */
    private fun isFilling(reservation: Reservation): Boolean = synchronized(lock) {
        reservation.slot.state == State.FILLING &&
            reservation.slot.reservationId == reservation.id &&
            reservation.slot.generation == reservation.generation
    }

    /**
     * Caller must hold the lock; generation, stream and timeline time must all match a protected
     * key exactly.
     */
    private fun isExplicitlyProtectedLocked(slot: Slot): Boolean = PreviewDecodeRequestKey(
        generation = slot.generation,
        stream = slot.key,
        timelineTimeUs = slot.timelineTimeUs,
    ) in protectedRequests

    /**
     * Uses storage size, not logical size, so it matches the bytes ensureStorage added.
     */
    private fun slotBytes(slot: Slot): Long =
        slot.storageWidth.toLong() * slot.storageHeight.toLong() * 4L

    companion object {
        private const val TAG = "PreviewFrameStore"

        /**
         * Passes position and texture coordinate through unchanged; the fragment shader samples
         * the source texture without changing it.
         */
        private const val COPY_VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """

        private const val COPY_FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """
    }
}
