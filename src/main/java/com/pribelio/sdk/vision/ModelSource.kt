/*
 * Wraps a model given either as a file path or as a buffer; each factory sets exactly one of the
 * two.
 */
package com.pribelio.sdk.vision

import java.nio.ByteBuffer

class ModelSource private constructor(
  internal val path: String?,
  internal val buffer: ByteBuffer?
) {
  companion object {
    @JvmStatic
    fun fromPath(path: String): ModelSource {
      require(path.isNotEmpty()) { "model path is empty" }
      return ModelSource(path, null)
    }

    @JvmStatic
    fun fromBuffer(buffer: ByteBuffer): ModelSource {
      // This checks capacity, not remaining bytes, so a buffer whose position is at its limit
      // still passes.
      require(buffer.capacity() > 0) { "model buffer is empty" }
      return ModelSource(null, buffer)
    }
  }
}
