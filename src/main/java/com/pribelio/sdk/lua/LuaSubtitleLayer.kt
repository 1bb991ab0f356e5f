/*
 * A mutable, Lua-facing form of a SubtitleLayer. The constructor copies an existing layer's
 * outlines, shadow, color, distance and offsets, or starts empty with zero values when given null.
 * toSubtitleLayer builds a new SubtitleLayer from the current state.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.subtitle.Shadow
import com.pribelio.sdk.subtitle.SubtitleLayer
import com.pribelio.sdk.subtitle.SubtitleOutline

class LuaSubtitleLayer(layer: SubtitleLayer? = null) {

    private val outlines = ArrayList<SubtitleOutline>()
    private var shadow: Shadow? = null
    @JvmField
    var color: Int = 0
    @JvmField
    var distance: Float = 0f
    @JvmField
    var offsetX: Float = 0f
    @JvmField
    var offsetY: Float = 0f

    init {
        layer?.let {
            outlines.addAll(it.outlines)
            shadow = it.shadow
            color = it.color
            distance = it.distance
            offsetX = it.offsetX
            offsetY = it.offsetY
        }
    }

    fun addOutline(color: Int, width: Float) {
        outlines.add(SubtitleOutline(color, width))
    }

    fun addOutline(outline: SubtitleOutline) {
        outlines.add(outline)
    }

    /**
     * Replaces any shadow copied from the source layer rather than adding a second one.
     */
    fun setShadow(color: Int, blur: Float, dx: Float, dy: Float) {
        shadow = Shadow(color, blur, dx, dy)
    }

    fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    /**
     * The outlines are copied into a new list so the returned layer doesn't share this object's
     * list.
     */
    fun toSubtitleLayer(): SubtitleLayer {
        return SubtitleLayer(
            outlines = ArrayList(outlines),
            shadow = shadow,
            distance = distance,
            offsetX = offsetX,
            offsetY = offsetY,
            color = color,
        )
    }
}
