/*
 * Describes one media item of a composition (path, media kind, duration in microseconds, optional
 * subtitle and decoder choice), with factories that fix the kind.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.subtitle.Subtitle

data class AVAsset(
    val path: String,
    val type: AVMediaType,
    val durationUs: Long = 0,
    val subtitle: Subtitle? = null,
    val decoderType: AVDecoderType = AVDecoderType.AUTO
) {
    companion object {
        /**
         * decoderType is passed by name because the fourth positional parameter, subtitle, is
         * skipped.
         */
        fun withVideo(
            path: String,
            durationUs: Long = 0,
            decoderType: AVDecoderType = AVDecoderType.AUTO
        ) = AVAsset(path, AVMediaType.VIDEO, durationUs, decoderType = decoderType)

        fun withImage(path: String, durationUs: Long = 0) =
            AVAsset(path, AVMediaType.IMAGE, durationUs)

        /**
         * Unlike the other factories, durationUs has no default here.
         */
        fun withSubtitle(subtitle: Subtitle, durationUs: Long) =
            AVAsset(
                path = subtitle.toUriPath(),
                type = AVMediaType.SUBTITLE,
                durationUs = durationUs,
                subtitle = subtitle
            )
    }
}
