package com.pribelio.sdk.lua

/**
 * What a script's onLayout returned: the indices of the glyphs to show (null for all) and the
 * text bounds {x, y, width, height} it reports (null when it gives none).
 */
data class LuaLayoutResult(
    val visibleGlyphs: List<Int>?,
    val bounds: FloatArray?,
)
