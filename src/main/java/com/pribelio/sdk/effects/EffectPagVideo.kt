package com.pribelio.sdk.effects

import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame

/**
 * PAG video effect.
 */
class EffectPagVideo(
    name: String,
    range: TimeRange,
    path: String,
    render: Effect
) : EffectVideoImage(
    name = name,
    range = range,
    path = path,
    render = render
) {
    /** Callback when PAG is decoded to allow developer to modify composition. */
    var onDecodePag: ((Any?) -> Unit)? = null

    /**
     * Callback to replace PAG compositions, with the PAG file, the time and the source frame.
     */
    var onPAGReplacement: ((Any?, Long, VideoFrame) -> Unit)? = null

    override fun copy(): Effect {
        val effect = EffectPagVideo(
            name = name,
            range = range,
            path = path,
            render = render.copy()
        )
        // Callbacks are shared by reference with the copy, while render is duplicated through its
        // own copy().
        effect.onPAGReplacement = onPAGReplacement
        effect.onDecodePag = onDecodePag
        return effect
    }
}
