package com.pribelio.sdk.lua

/**
 * Hands a Lua effect pass its output texture: (slot index, width, height) -> texture id, or 0
 * when none can be given. The same shape as EffectContext.textureProvider.
 */
typealias FrameTextureProvider = (Int, Int, Int) -> Int
