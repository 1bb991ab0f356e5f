/*
 * Pairs a transform with an opacity and blends two such pairs by a fraction.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.core.Transform

data class TransformAndOpacity(
    val transform: Transform = Transform.IDENTITY,
    val opacity: Float = 1f,
) {
    companion object {
        /**
         * Fractions at or beyond 0 or 1 return that endpoint instance unchanged; otherwise opacity
         * blends linearly, so 0.2 to 1.0 at 0.5 gives 0.6.
         */
        fun lerp(start: TransformAndOpacity, end: TransformAndOpacity, fraction: Float): TransformAndOpacity {
            if (fraction <= 0f) return start
            if (fraction >= 1f) return end
            return TransformAndOpacity(
                transform = Transform.lerp(start.transform, end.transform, fraction),
                opacity = start.opacity + (end.opacity - start.opacity) * fraction,
            )
        }
    }
}
