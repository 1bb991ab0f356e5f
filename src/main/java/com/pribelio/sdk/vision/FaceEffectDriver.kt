/*
 * Reads a GL texture back into a CPU buffer and passes it to a lazily created VisionTaskRunner for
 * face detection, then returns the runner's latest faces. detect binds the texture to the shared
 * framebuffer, copies pixels with glReadPixels, flips the rows and submits once per distinct
 * timestamp. Two direct buffers take turns, and the index moves on only when the runner accepts a
 * frame. The companion builds engine factories from paths or buffers, and it keeps one driver per
 * thread, made from the settable factory.
 */
package com.pribelio.sdk.vision

import android.opengl.GLES20
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import java.nio.ByteBuffer
import java.nio.ByteOrder

class FaceEffectDriver(
  private val engineFactory: () -> VisionEngine?,
  private val maxFaces: Int = 1
) : AutoCloseable {
  private var runner: VisionTaskRunner? = null
  private var initialized = false
  /**
   * Double buffer selected by cur; both slots are dropped and rebuilt whenever the frame size
   * changes.
   */
  private val bufs = arrayOfNulls<ByteBuffer>(2)
  private var cur = 0
  private var bufW = 0
  private var bufH = 0
  /**
   * Starts at Long.MIN_VALUE so the first non-zero timestamp always differs and triggers a read.
   */
  private var lastDetectTs = Long.MIN_VALUE
  /**
   * Scratch rows are reused across flips and reallocated only when the row length changes.
   */
  private var flipRowA: ByteArray? = null
  private var flipRowB: ByteArray? = null

  // Creates the runner lazily on first use; a failing factory leaves it null for good.
  private fun ensureRunner(): VisionTaskRunner? {
    if (!initialized) {
      initialized = true
      val engine = try {
        engineFactory()
      } catch (_: Throwable) {
        null
      }
      runner = if (engine != null) VisionTaskRunner(engine, true, false) else null
    }
    return runner
  }

  override fun close() {
    runner?.close()
    runner = null
    bufs[0] = null
    bufs[1] = null
  }

  fun reset() {
    runner?.reset()
  }

  // Swaps rows top-to-bottom so the GL read-back matches image row order.
  private fun flipVerticalInPlace(bb: ByteBuffer, w: Int, h: Int) {
    // Each RGBA pixel takes four bytes, so a 640-wide frame has 2560-byte rows.
    val strideB = w * 4
    var ta = flipRowA
    if (ta == null || ta.size != strideB) {
      ta = ByteArray(strideB)
      flipRowA = ta
    }
    var tb = flipRowB
    if (tb == null || tb.size != strideB) {
      tb = ByteArray(strideB)
      flipRowB = tb
    }
    var y = 0
    var j = h - 1
    // Rows are swapped in pairs from both ends; with h = 5 it swaps 0 with 4 and 1 with 3, and row
    // 2 stays put.
    while (y < j) {
      val topOff = y * strideB
      bb.position(topOff)
      bb.get(ta, 0, strideB)
      val bottomOff = j * strideB
      bb.position(bottomOff)
      bb.get(tb, 0, strideB)
      bb.position(topOff)
      bb.put(tb, 0, strideB)
      bb.position(bottomOff)
      bb.put(ta, 0, strideB)
      y++
      j--
    }
    bb.rewind()
  }

  private fun bufferFor(idx: Int, w: Int, h: Int): ByteBuffer {
    // Any size change clears both slots, so neither buffer keeps its old capacity.
    if (bufW != w || bufH != h) {
      bufs[0] = null
      bufs[1] = null
      bufW = w
      bufH = h
    }
    var b = bufs[idx]
    if (b == null) {
      // A 640 x 480 frame needs 640 * 480 * 4 = 1,228,800 bytes.
      b = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
      bufs[idx] = b
    }
    return b
  }

  fun detect(
    executor: OpenGLShaderExecutor,
    textureId: Int,
    width: Int,
    height: Int,
    timestampUs: Long
  ): List<FaceResult> {
    val r = ensureRunner() ?: return emptyList()
    // Invalid input skips the read and returns the previous results.
    if (textureId == 0 || width <= 0 || height <= 0) return r.latestFaces
    // A repeated non-zero timestamp means the frame was already submitted.
    if (timestampUs == 0L || timestampUs != lastDetectTs) {
      lastDetectTs = timestampUs
      val buf = bufferFor(cur, width, height)
      val helper = executor.glHelper
      val fbo = helper.globalFbo
      // Binding comes first because glReadPixels reads from the currently bound framebuffer.
      fbo.bind(textureId, RenderSize(width, height))
      try {
        buf.clear()
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf)
      } catch (_: Throwable) {
        // A failed read returns the old faces; lastDetectTs is already set, so the same timestamp
        // is not read again.
        return r.latestFaces
      } finally {
        fbo.unbind()
      }
      buf.rewind()
      flipVerticalInPlace(buf, width, height)
      // cur switches only when the runner accepts the frame, so the buffer of a rejected frame is
      // reused on the next call.
      if (r.submit(buf, width, height, 0, 0, timestampUs)) cur = cur xor 1
    }
    return r.latestFaces
  }

  companion object {
    @JvmStatic
    var factory: (() -> FaceEffectDriver?)? = null
    private val sharedByThread = ThreadLocal<FaceEffectDriver?>()

    @JvmStatic
    fun pathFactory(
      faceDetectorPath: String,
      faceLandmarkPath: String,
      maxFaces: Int = 1
    ): () -> VisionEngine = {
      VisionEngine.create(
        VisionOptions(
          faceDetectorModel = ModelSource.fromPath(faceDetectorPath),
          faceLandmarkModel = ModelSource.fromPath(faceLandmarkPath),
          maxFaces = maxFaces
        )
      )
    }

    @JvmStatic
    fun bufferFactory(
      faceDetector: ByteBuffer,
      faceLandmark: ByteBuffer,
      maxFaces: Int = 1
    ): () -> VisionEngine = {
      VisionEngine.create(
        VisionOptions(
          faceDetectorModel = ModelSource.fromBuffer(faceDetector),
          faceLandmarkModel = ModelSource.fromBuffer(faceLandmark),
          maxFaces = maxFaces
        )
      )
    }

    @JvmStatic
    fun shared(): FaceEffectDriver? {
      // A null from the factory is not stored, so a later call tries the factory again.
      var d = sharedByThread.get()
      if (d == null) {
        d = createFromFactory()
        if (d != null) sharedByThread.set(d)
      }
      return d
    }

    @JvmStatic
    fun releaseShared() {
      // Errors from close are swallowed, so the thread's entry is always removed.
      sharedByThread.get()?.let { try { it.close() } catch (_: Throwable) {} }
      sharedByThread.remove()
    }

    @JvmStatic
    fun createFromFactory(): FaceEffectDriver? {
      var d: FaceEffectDriver? = null
      try {
        val f = factory
        // Any exception from the factory leaves the result null.
        if (f != null) d = f()
      } catch (_: Throwable) {
      }
      return d
    }
  }
}
