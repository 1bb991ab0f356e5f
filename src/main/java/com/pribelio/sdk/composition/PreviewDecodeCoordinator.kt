package com.pribelio.sdk.composition

import com.pribelio.sdk.core.ResolvedLayerFrameRequest

/**
 * Int.MAX_VALUE ranks protected slots after every real rank.
 */
internal const val PREVIEW_EVICTION_PROTECTED = Int.MAX_VALUE

/**
 * A READY slot from another generation can always be reused. Within the
 * active generation it can be reused only when an active resume point exists
 * and the slot lies before it.
 */
internal fun canReusePreviewReadySlot(
    generation: Long,
    timelineTimeUs: Long,
    activeGeneration: Long,
    activeResumeGeneration: Long?,
    activeResumeTimelineUs: Long?,
): Boolean {
    if (generation != activeGeneration) return true
    return activeResumeGeneration != null &&
        activeResumeGeneration == activeGeneration &&
        activeResumeTimelineUs != null &&
        timelineTimeUs < activeResumeTimelineUs
}

/**
 * Readable means READY or READING, current generation, and time not past the segment end. The end
 * is inclusive: start 1_000_000 with duration 500_000 accepts 1_500_000 but not 1_500_001. There
 * is no lower bound check.
 */
internal fun isPreviewSlotReadable(
    state: PreviewFrameStore.State,
    generation: Long,
    activeGeneration: Long,
    timelineTimeUs: Long,
    segmentStartUs: Long,
    segmentDurationUs: Long,
): Boolean {
    if (state != PreviewFrameStore.State.READY &&
        state != PreviewFrameStore.State.READING
    ) return false
    if (generation != activeGeneration) return false
    if (timelineTimeUs > segmentStartUs + segmentDurationUs) return false
    return true
}

/**
 * Eviction rank of a READY slot, so the planner can pick the cheapest one
 * to discard.
 *
 * Ranks (lower = evict first):
 *   0  other generation
 *   1  active generation, before the active resume point
 *   2  active generation, otherwise
 *   MAX  protected
 */
internal fun previewEvictionRank(
    generation: Long,
    activeGeneration: Long,
    timelineTimeUs: Long,
    activeResumeGeneration: Long?,
    activeResumeTimelineUs: Long?,
    protected: Boolean,
): Int {
    if (protected) return PREVIEW_EVICTION_PROTECTED
    if (generation != activeGeneration) return 0
    // Same test as canReusePreviewReadySlot, so rank 1 is exactly the reusable case within the
    // active generation.
    return if (activeResumeGeneration != null &&
        activeResumeGeneration == activeGeneration &&
        activeResumeTimelineUs != null &&
        timelineTimeUs < activeResumeTimelineUs
    ) {
        1
    } else {
        2
    }
}

private fun streamKey(request: ResolvedLayerFrameRequest): PreviewFrameStreamKey =
    PreviewFrameStreamKey(
        decoderAssetKey = request.decoderAssetKey,
        trackID = request.trackID,
        segmentStartUs = request.segmentKey.targetStartTimeUs,
        transition = request.isTransitionFrame,
    )

/**
 * Whether a preview storage allocation of [requiredBytes] fits in
 * [availableBytes], or is allowed anyway because the capacity is pinned.
 */
internal fun canAllocatePreviewStorage(
    requiredBytes: Long,
    availableBytes: Long,
    pinnedRequiredCapacity: Boolean,
): Boolean {
    // A pinned capacity bypasses the size check entirely.
    return requiredBytes <= availableBytes || pinnedRequiredCapacity
}
