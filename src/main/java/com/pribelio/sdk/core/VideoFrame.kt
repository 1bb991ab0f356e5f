package com.pribelio.sdk.core

interface VideoFrame {
    /**
     * Fallback for implementers that do not supply their own mode.
     */
    val alphaMode: AlphaMode
        get() = AlphaMode.STRAIGHT

    val presentationTimeStamp: Long

    val textureHeight: Int

    val textureId: Int

    val textureWidth: Int
}
