package com.pribelio.sdk.composition

/**
 * 背景配置
 */
sealed class VideoBackground {
    /**
     * 纯色背景
     */
    data class Color(
        val color: Int
    ) : VideoBackground()

    /**
     * 图片背景
     */
    data class Image(
        val path: String,
        val isPatternImage: Boolean = false,
        val scaleMode: ScaleMode = ScaleMode.ASPECT_FILL,
        /**
         * 背景图自身模糊半径（范围 [0f, 10f]，null 表示不模糊）。
         *
         * @throws IllegalArgumentException 当 blurRadius 非 null 下越界 [0f, 10f]
         */
        val blurRadius: Float? = null
    ) : VideoBackground() {
        init {
            // A null radius skips the check. Both ends are inclusive, and NaN fails the range
            // test, so it is rejected.
            require(blurRadius == null || blurRadius in 0f..10f) {
                "blurRadius must be in range [0, 10], got $blurRadius"
            }
        }

        /**
         * 缩放模式
         */
        enum class ScaleMode {
            /** 等比适应 */
            ASPECT_FIT,
            /** 等比填充 */
            ASPECT_FILL,
            /** 拉伸铺满 */
            SCALE_TO_FILL
        }
    }

    /**
     * 模糊视频背景
     *
     * blurRadius 范围 [0f, 10f]，默认 5f。
     *
     * @throws IllegalArgumentException 当 blurRadius 越界 [0f, 10f]
     */
    data class BlurredVideo(
        val blurRadius: Float = 5f
    ) : VideoBackground() {
        init {
            // Same inclusive range as Image, but null is not allowed here; the default 5f passes.
            require(blurRadius in 0f..10f) {
                "blurRadius must be in range [0, 10], got $blurRadius"
            }
        }
    }
}
