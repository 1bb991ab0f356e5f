package com.pribelio.sdk.core

/**
 * A texture frame. The texture may be allocated larger or smaller than the frame's logical
 * size; [storageWidth] x [storageHeight] is its allocated size.
 */
data class DefaultVideoFrame @JvmOverloads constructor(
    override val textureId: Int,
    override val textureWidth: Int,
    override val textureHeight: Int,
    override val presentationTimeStamp: Long,
    override val alphaMode: AlphaMode = AlphaMode.STRAIGHT,
    val storageWidth: Int = textureWidth,
    val storageHeight: Int = textureHeight,
) : VideoFrame

/** Allocated width of the frame's texture; the logical width when none is known. */
fun VideoFrame.getStorageWidth(): Int = (this as? DefaultVideoFrame)?.storageWidth ?: textureWidth

/** Allocated height of the frame's texture; the logical height when none is known. */
fun VideoFrame.getStorageHeight(): Int = (this as? DefaultVideoFrame)?.storageHeight ?: textureHeight
