/*
 * Three strength tiers; value returns whichever of its three arguments matches the tier, and
 * fromId falls back to NORMAL for a null or unknown id.
 */
package com.pribelio.sdk.audio.voice

enum class VoiceStrength(val id: String) {
    NATURAL("natural"),
    NORMAL("normal"),
    STRONG("strong");

    fun value(natural: Double, normal: Double, strong: Double): Double = when (this) {
        NATURAL -> natural
        NORMAL -> normal
        STRONG -> strong
    }

    companion object {
        @JvmStatic
        fun fromId(id: String?): VoiceStrength =
            entries.firstOrNull { it.id == id } ?: NORMAL
    }
}
