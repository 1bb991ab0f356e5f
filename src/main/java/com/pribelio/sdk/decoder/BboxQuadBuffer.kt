package com.pribelio.sdk.decoder

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * bbox quad 용 direct FloatBuffer. 128 byte, native byte order.
 */
internal object BboxQuadBuffer : () -> FloatBuffer {
    /**
     * 8 * 4 * 4 = 128 bytes, i.e. 32 floats; native order so GL reads them as written.
     */
    override fun invoke(): FloatBuffer = ByteBuffer
        .allocateDirect(8 * 4 * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
}
