/*
 * Describes one subtitle: its text, style, position, animation slots, effects and keyframes. The
 * var fields (size, position, rotation, opacity, animations, colorText, keyframes) can be changed
 * in place, and the val fields stay fixed unless copy() is used. renderedBounds is declared in the
 * class body, so equals, hashCode and copy ignore it.
 */
package com.pribelio.sdk.subtitle

import android.net.Uri

data class Subtitle(
    val text: String,
    var fontSize: Float = 0.04f,
    var x: Float = 0.5f,
    var y: Float = 0.5f,
    var rotation: Float = 0f,
    val fontPath: String? = null,
    val color: Int = 0xFFFFFFFF.toInt(),
    val isBold: Boolean = false,
    val isItalic: Boolean = false,
    val underline: Boolean = false,
    val letterSpacing: Float = 0f,
    val lineSpacing: Float = 0f,
    var opacity: Float = 1.0f,
    var animation: SubtitleAnimation? = null,
    var incomingAnimation: SubtitleAnimation? = null,
    var loopAnimation: SubtitleAnimation? = null,
    var outgoingAnimation: SubtitleAnimation? = null,
    var colorText: ColorText? = null,
    val mask: Mask? = null,
    val background: Background? = null,
    val textBackgroundImage: TextBackgroundImage? = null,
    val eachWordImage: EachWordImage? = null,
    val outlines: List<SubtitleOutline> = emptyList(),
    val maskPath: String? = null,
    val gradient: Gradient? = null,
    val shadow: Shadow? = null,
    val layers: List<SubtitleLayer> = emptyList(),
    val tokens: List<SubtitleToken> = emptyList(),
    var keyframes: List<SubtitleKeyframe> = emptyList(),
    val alignment: Int = 1,
    val vertical: Boolean = false
) {
    /** Pixel bounds of the last rendered frame of this subtitle; null before one is drawn. */
    @Volatile
    var renderedBounds: SubtitleRenderedBounds? = null

    /**
     * Builds a query-style string from only the basic text and layout fields. Color, opacity,
     * animations and effects are left out.
     */
    fun toUriPath(): String {
        // Only the text is URI-encoded. Numbers and booleans use Kotlin's default toString, so the
        // defaults give "&x=0.5&bold=false".
        var path = "subtitle://?text=${Uri.encode(text)}&size=$fontSize&x=$x&y=$y&rotation=$rotation" +
                "&bold=$isBold&italic=$isItalic&letterSpacing=$letterSpacing&lineSpacing=$lineSpacing" +
                "&alignment=$alignment"
        // The font parameter is added only when fontPath is set. Otherwise the key is left out
        // rather than sent empty.
        if (fontPath != null) {
            path += "&font=${Uri.encode(fontPath)}"
        }
        return path
    }
}
