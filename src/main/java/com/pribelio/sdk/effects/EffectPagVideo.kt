package com.pribelio.sdk.effects

import com.pribelio.sdk.core.TimeRange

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
     * Callback to replace PAG compositions.
     */
    var onPAGReplacement: ((Int, Int, Int) -> Int)? = null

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
