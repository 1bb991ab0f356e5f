package com.pribelio.sdk.subtitle

/**
 * Text styling defined by the Lua file at [luaPath].
 */
data class ColorText(
    val luaPath: String
)
