/*
 * Describes a gradient as color ints, optional stop positions and an angle in degrees.
 */
package com.pribelio.sdk.subtitle

data class Gradient(
    val colors: IntArray,
    val positions: FloatArray? = null,
    val angle: Float = 0f // Degrees
) {
    /**
     * A data class compares arrays by reference, so equals and hashCode compare contents instead;
     * null positions match only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Gradient

        if (!colors.contentEquals(other.colors)) return false
        if (positions != null) {
            if (other.positions == null) return false
            if (!positions.contentEquals(other.positions)) return false
        } else if (other.positions != null) return false
        return angle == other.angle
    }

    override fun hashCode(): Int {
        var result = colors.contentHashCode()
        result = 31 * result + (positions?.contentHashCode() ?: 0)
        result = 31 * result + angle.hashCode()
        return result
    }
}
