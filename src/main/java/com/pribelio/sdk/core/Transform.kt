/*
 * Represents a 2D placement as translation, rotation and per-axis scale, combined through multiply
 * and blended through lerp. Instance helpers return modified copies, while companion helpers build
 * a transform from the defaults.
 */
package com.pribelio.sdk.core

import kotlin.math.cos
import kotlin.math.sin

data class Transform(
    var tx: Float = 0f,
    var ty: Float = 0f,
    var rotation: Float = 0f,
    var sx: Float = 1f,
    var sy: Float = 1f
) {
    // Maps other's offset through this transform's scale and rotation before adding it.
    fun multiply(other: Transform): Transform {
        // Other's offset is scaled per axis, then rotated: with rotation π/2 and unit scale, (1,
        // 0) becomes (0, 1) before being added; rotations add and scales multiply.
        return Transform(
            tx = tx + (other.tx * sx * cos(rotation) - other.ty * sy * sin(rotation)),
            ty = ty + (other.tx * sx * sin(rotation) + other.ty * sy * cos(rotation)),
            rotation = rotation + other.rotation,
            sx = sx * other.sx,
            sy = sy * other.sy
        )
    }

    fun translate(dx: Float, dy: Float) = copy(tx = tx + dx, ty = ty + dy)
    fun rotate(delta: Float) = copy(rotation = rotation + delta)
    /**
     * Multiplies onto the current scale, so scale(2, 2) on sx 3 gives sx 6.
     */
    fun scale(sx: Float, sy: Float) = copy(sx = sx * this.sx, sy = sy * this.sy)
    /**
     * Flips only the x axis by negating sx; calling it twice restores the original.
     */
    fun mirror() = copy(sx = -sx)

    companion object {
        val IDENTITY = Transform()

        fun lerp(start: Transform, end: Transform, fraction: Float): Transform {
            // Fractions outside 0..1 clamp to an endpoint and return that same instance rather
            // than a new one.
            if (fraction <= 0f) return start
            if (fraction >= 1f) return end
            // Rotation is blended linearly too: 0 to 2π at 0.5 gives π, not the shorter arc.
            return Transform(
                tx = start.tx + (end.tx - start.tx) * fraction,
                ty = start.ty + (end.ty - start.ty) * fraction,
                rotation = start.rotation + (end.rotation - start.rotation) * fraction,
                sx = start.sx + (end.sx - start.sx) * fraction,
                sy = start.sy + (end.sy - start.sy) * fraction
            )
        }

        fun translate(dx: Float, dy: Float) = Transform(tx = dx, ty = dy)
        fun rotate(radians: Float) = Transform(rotation = radians)
        fun scale(sx: Float, sy: Float) = Transform(sx = sx, sy = sy)
        fun mirror() = Transform(sx = -1f)
    }
}
