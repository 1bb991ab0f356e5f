package com.pribelio.sdk.composition

/**
 * Preview-only runtime knobs. All fields are `@Volatile` for cross-thread, non-blocking reads.
 */
object PreviewPipelineConfig {

    /**
     * Explicit intermediate texture budget in bytes, combined with the process max heap by
     * [resolvedTextureBudgetBytes].
     */
    @Volatile
    @JvmField
    var textureBudgetBytes: Long = 0L

    /**
     * Performance-tracing switch. When true, [PreviewRenderTracer.newTrace] hands out a [LongArray]
     * for per-stage stamps and the tracer aggregates them into a `PreviewPerf` log line per
     * 2 s window. When false, no trace array is created.
     */
    @Volatile
    @JvmField
    var traceEnabled: Boolean = false

    /**
     * Requested per-layer decode queue depth.
     */
    @Volatile
    @JvmField
    var preferredQueueDepth: Int = 3

    /**
     * Max lead (µs) by which the decoders may stay ahead of the displayed frame.
     */
    @Volatile
    @JvmField
    var leadCapUs: Long = 100000L

    /**
     * Ready depth and timeout for preroll. Both are read without locking, so a change is seen by
     * the next read.
     */
    @Volatile
    @JvmField
    var prerollReadyDepth: Int = 2

    @Volatile
    @JvmField
    var prerollTimeoutMs: Long = 500L

    /**
     * The default argument reads the heap limit at each call, so heap changes are picked up. Tests
     * can pass a fixed value instead.
     */
    internal fun resolvedTextureBudgetBytes(maxMemoryBytes: Long = Runtime.getRuntime().maxMemory()): Long =
        calculatePreviewTextureBudgetBytes(
            maxMemoryBytes,
            textureBudgetBytes,
        )
}

private const val MEBIBYTE = 1048576L
private const val MIN_EXPLICIT_TEXTURE_BUDGET_BYTES = 8L * MEBIBYTE
private const val MIN_AUTO_TEXTURE_BUDGET_BYTES = 64L * MEBIBYTE
private const val MAX_AUTO_TEXTURE_BUDGET_BYTES = 256L * MEBIBYTE

/**
 * A positive explicit budget wins, floored at 8 MiB; otherwise a quarter of available memory.
 */
fun calculatePreviewTextureBudgetBytes(availableMemoryBytes: Long, explicitBudgetBytes: Long): Long =
    if (explicitBudgetBytes > 0L) {
        explicitBudgetBytes.coerceAtLeast(MIN_EXPLICIT_TEXTURE_BUDGET_BYTES)
    } else {
        // The quarter is clamped to 64–256 MiB, e.g. 2 GiB gives 512 MiB, capped to 256; negative
        // memory counts as zero, giving 64 MiB.
        (availableMemoryBytes.coerceAtLeast(0L) / 4).coerceIn(MIN_AUTO_TEXTURE_BUDGET_BYTES, MAX_AUTO_TEXTURE_BUDGET_BYTES)
    }
