/*
 * Gives Lua scripts a mutable copy of a Subtitle's styling. Fields and lists start from the
 * original, script calls change them, and toSubtitle builds a new Subtitle from the original with
 * those values. Adding or clearing outlines or layers sets layoutChanged, which hasLayoutChanged
 * reports. Color, shadow, background, gradient and mask changes do not set it. Layers are wrapped
 * as LuaSubtitleLayer objects and converted back in toSubtitle.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.subtitle.Background
import com.pribelio.sdk.subtitle.Gradient
import com.pribelio.sdk.subtitle.Shadow
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleOutline
import org.luaj.vm2.LuaValue

class LuaSubtitle(private val original: Subtitle) {

    @JvmField
    var color: Int = original.color
    @JvmField
    var isItalic: Boolean = original.isItalic
    @JvmField
    var maskPath: String? = original.maskPath
    var gradient: Gradient? = original.gradient
    @JvmField
    var opacity: Float = original.opacity
    @JvmField
    var letterSpacing: Float = original.letterSpacing
    @JvmField
    var lineSpacing: Float = original.lineSpacing

    /**
     * Copied into a new list, so adding or clearing here leaves original.outlines untouched.
     */
    private val outlines: MutableList<SubtitleOutline> = original.outlines.toMutableList()
    var shadow: Shadow? = original.shadow
    var background: Background? = original.background
    private val layers: MutableList<LuaSubtitleLayer> =
        original.layers.map { LuaSubtitleLayer(it) }.toMutableList()

    /**
     * Only outline and layer changes set this flag, and nothing in this class resets it.
     */
    private var layoutChanged = false

    fun setColor(color: Int) {
        this.color = color
    }

    fun setMaskPath(maskPath: String?) {
        this.maskPath = maskPath
    }

    fun addOutline(color: Int, width: Float) {
        addOutline(color, width, null)
    }

    fun addOutline(color: Int, width: Float, path: String?) {
        outlines.add(SubtitleOutline(color, width, path))
        layoutChanged = true
    }

    fun addOutline(outline: SubtitleOutline) {
        outlines.add(outline)
        layoutChanged = true
    }

    fun addOutlineWithGradient(color: Int, width: Float, gradientColors: LuaValue, stops: LuaValue, angle: Float) {
        val colors = mutableListOf<Int>()
        if (gradientColors.istable()) {
            // Lua arrays are 1-based. An argument that isn't a table leaves colors empty.
            for (i in 1..gradientColors.length()) {
                colors.add(gradientColors.get(i).toint())
            }
        }
        val positions = if (!stops.isnil() && stops.istable()) {
            val length = stops.length()
            if (length > 0) {
                FloatArray(length) { stops.get(it + 1).tofloat() }
            } else null
        } else null
        // With no stops table, or an empty one, positions are spread evenly. For 3 colors the step
        // is 0.5, giving 0, 0.5 and 1, and the last slot is set to exactly 1f in case of float
        // rounding. One color gives [0], and no colors gives null positions.
        val finalPositions = positions ?: if (colors.isNotEmpty()) {
            FloatArray(colors.size).apply {
                if (colors.size == 1) {
                    this[0] = 0f
                } else {
                    val step = 1f / (colors.size - 1)
                    for (i in colors.indices) {
                        this[i] = i * step
                    }
                    this[colors.size - 1] = 1f
                }
            }
        } else null
        val gradient = Gradient(
            colors = colors.toIntArray(),
            positions = finalPositions,
            angle = angle
        )
        outlines.add(SubtitleOutline(color, width, null, gradient))
        layoutChanged = true
    }

    fun setShadow(color: Int, blur: Float, dx: Float, dy: Float) {
        shadow = Shadow(color, blur, dx, dy)
    }

    /**
     * Same as setShadow: the single shadow is replaced, not added to.
     */
    fun addShadow(color: Int, radius: Float, dx: Float, dy: Float) {
        setShadow(color, radius, dx, dy)
    }

    /**
     * Flags a layout change only when something was actually removed.
     */
    fun clearOutlines() {
        if (outlines.isNotEmpty()) {
            outlines.clear()
            layoutChanged = true
        }
    }

    /**
     * Example: left 10 and right 30 give horizontalPadding 20 and offsetX 10. The box is shifted
     * 10 to the right and spans 20 either side, so it still reaches 10 left and 30 right of the
     * text.
     */
    fun setBackground(color: Int, left: Float, top: Float, right: Float, bottom: Float, radius: Float) {
        // Uneven paddings are an even padding plus an offset: the box spans the same edges.
        background = Background(
            color = color,
            cornerRadius = radius,
            horizontalPadding = (left + right) / 2f,
            verticalPadding = (top + bottom) / 2f,
            offsetX = (right - left) / 2f,
            offsetY = (bottom - top) / 2f
        )
    }

    /**
     * Builds colors and default positions the same way as addOutlineWithGradient, but replaces the
     * text's own gradient instead of adding an outline.
     */
    fun setGradient(gradientColors: LuaValue, stops: LuaValue, angle: Float) {
        val colors = mutableListOf<Int>()
        if (gradientColors.istable()) {
            for (i in 1..gradientColors.length()) {
                colors.add(gradientColors.get(i).toint())
            }
        }
        val positions = if (!stops.isnil() && stops.istable()) {
            val length = stops.length()
            if (length > 0) {
                FloatArray(length) { stops.get(it + 1).tofloat() }
            } else null
        } else null
        val finalPositions = positions ?: if (colors.isNotEmpty()) {
            FloatArray(colors.size).apply {
                if (colors.size == 1) {
                    this[0] = 0f
                } else {
                    val step = 1f / (colors.size - 1)
                    for (i in colors.indices) {
                        this[i] = i * step
                    }
                    this[colors.size - 1] = 1f
                }
            }
        } else null
        gradient = Gradient(
            colors = colors.toIntArray(),
            positions = finalPositions,
            angle = angle
        )
    }

    /**
     * Returns the new layer so the script can style it. It starts with zero color, distance and
     * offsets and no outlines or shadow.
     */
    fun addLayer(): LuaSubtitleLayer {
        val layer = LuaSubtitleLayer()
        layers.add(layer)
        layoutChanged = true
        return layer
    }

    fun clearLayers() {
        if (layers.isNotEmpty()) {
            layers.clear()
            layoutChanged = true
        }
    }

    fun hasLayoutChanged(): Boolean = layoutChanged

    /**
     * The outlines list is copied and the layers are rebuilt, so later script edits don't change
     * the returned Subtitle. Fields not set here keep the original's values.
     */
    fun toSubtitle(): Subtitle {
        return original.copy(
            color = color,
            opacity = opacity,
            background = background,
            outlines = ArrayList(outlines),
            shadow = shadow,
            layers = layers.map { it.toSubtitleLayer() },
            maskPath = maskPath,
            gradient = gradient,
            letterSpacing = letterSpacing,
            lineSpacing = lineSpacing,
            isItalic = isItalic
        )
    }
}
