package com.aldatro.video.ui.template.effect

import android.opengl.GLES20
import com.meicam.sdk.NvsCustomVideoFx

/**
 * Base of the template's shader effects. It draws each frame through its fragment shader into the
 * output frame (see ShaderRenderer) and keeps a copy of the drawn frame in a texture of its own,
 * so other effects can read the frame through getTextureId, getFrameWidth and getFrameHeight.
 * Subclasses add their uniforms in applyUniforms and look them up in fetchUniformLocations.
 */
open class ShaderFilter(vertexShader: String, fragmentShader: String) :
    ShaderRenderer(vertexShader, fragmentShader) {

    private var textureId = 0
    private var frameWidth = 0
    private var frameHeight = 0
    private var copyFrameBuffer = 0

    constructor(fragmentShader: String) : this(EffectRegistry.defaultVertexShader, fragmentShader)

    /** Draws the frame unchanged; used to capture a clip's frames for another effect. */
    constructor() : this(defaultShader())

    override fun applyUniforms(renderContext: NvsCustomVideoFx.RenderContext) {
    }

    override fun fetchUniformLocations(program: Int) {
    }

    /** Copies the output frame just drawn into this filter's texture. */
    override fun onFrameRendered(renderContext: NvsCustomVideoFx.RenderContext) {
        val frame = renderContext.outputVideoFrame ?: return
        if (frame.width <= 0 || frame.height <= 0) return
        if (textureId == 0 || frame.width != frameWidth || frame.height != frameHeight) {
            textureId = GlPrograms.allocTexture(textureId, frame.width, frame.height)
            frameWidth = frame.width
            frameHeight = frame.height
        }
        val previous = GlPrograms.currentFrameBuffer()
        if (copyFrameBuffer == 0) {
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            copyFrameBuffer = ids[0]
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, copyFrameBuffer)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frame.texId, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, frameWidth, frameHeight)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous)
    }

    override fun onCleanup() {
        GlPrograms.deleteTexture(textureId)
        textureId = 0
        frameWidth = 0
        frameHeight = 0
        if (copyFrameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(copyFrameBuffer), 0)
            copyFrameBuffer = 0
        }
        super.onCleanup()
    }

    /** The last drawn frame, or 0 before the first one. */
    fun getTextureId(): Int = textureId

    fun getFrameWidth(): Int = frameWidth

    fun getFrameHeight(): Int = frameHeight

    companion object {
        /** Fragment shader that draws the input frame unchanged. */
        fun defaultShader(): String = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            void main() {
                gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
            }
        """.trimIndent()
    }
}
