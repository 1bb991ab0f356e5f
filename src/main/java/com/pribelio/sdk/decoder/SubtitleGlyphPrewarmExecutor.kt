package com.pribelio.sdk.decoder

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 자막 glyph prewarm 전용 background single thread executor.
 *
 * thread 는 최저 priority 의 daemon thread 로 만든다.
 */
internal object SubtitleGlyphPrewarmExecutor : () -> ExecutorService {
    /**
     * Every call creates a new single-thread executor; nothing is shared between calls.
     */
    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "subtitle-glyph-prewarm").apply {
            priority = Thread.MIN_PRIORITY
            // Daemon, so a pending prewarm never blocks JVM exit.
            isDaemon = true
        }
    }
}
