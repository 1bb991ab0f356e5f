/*
 * Holds a mask of the given width and height, with its alpha values as bytes.
 */
package com.pribelio.sdk.vision

class SegmentationMask(
  val width: Int,
  val height: Int,
  val alpha: ByteArray
)
