package com.pribelio.sdk.subtitle

import com.pribelio.sdk.utils.Logger

/**
 * Native SDF Generator
 * Wraps native SDF generation logic using Native Face Handle
 */
class NativeSDFGenerator {
    
    companion object {
        /**
         * Failure is only logged so the class still loads; any later external call then throws
         * UnsatisfiedLinkError.
         */
        init {
            try {
                System.loadLibrary("sdfgenerator")
            } catch (e: UnsatisfiedLinkError) {
                Logger.e("NativeSDFGenerator", "Failed to load native library: ${e.message}")
            }
        }
    }

    /**
     * Zero means no native face is loaded; release() and generateGlyphSDF() both check it.
     */
    private var faceHandle: Long = 0
    
    /**
     * Initialize with a font file path.
     * Releases any previously loaded native face first.
     */
    fun init(fontPath: String): Boolean {
        // Frees any earlier face so calling init twice does not leak it; a failed init leaves the
        // handle at zero.
        release()
        faceHandle = initFace(fontPath)
        if (faceHandle == 0L) {
            Logger.e("NativeSDFGenerator", "Failed to initialize font face: $fontPath")
            return false
        }
        return true
    }

    /**
     * Release native resources
     */
    fun release() {
        if (faceHandle != 0L) {
            releaseFace(faceHandle)
            faceHandle = 0
        }
    }

    /**
     * Backstop for callers that never call release(); a second release does nothing because the
     * handle is reset to zero.
     */
    protected fun finalize() {
        release()
    }
    
    /**
     * Generate SDF for a glyph by Unicode codepoint
     */
    fun generateGlyphSDF(
        codepoint: Int,
        fontSize: Int,
        padding: Int,
        sdfRange: Int = 16
    ): SDFResult? {
        // Null here means only that no face is loaded; sdfRange reaches native code as spread.
        if (faceHandle == 0L) {
            Logger.e("NativeSDFGenerator", "Face not initialized")
            return null
        }
        return generateSDF(faceHandle, codepoint, fontSize, padding, sdfRange)
    }
    
    /**
     * Native method: Init Face
     */
    private fun initFace(fontPath: String): Long = NativeSDFGeneratorNatives.initFace(fontPath)

    /**
     * Native method: Release Face
     */
    private external fun releaseFace(face: Long)

    /**
     * Native method: Generate SDF by Face Pointer
     */
    private external fun generateSDF(
        face: Long, 
        codepoint: Int, 
        fontSize: Int, 
        padding: Int, 
        spread: Int
    ): SDFResult
    
    /**
     * SDF result data
     */
    class SDFResult(
        val buffer: ByteArray,
        val width: Int,
        val height: Int,
        val left: Int,
        val top: Int,
        val advance: Int
    )
}
