package com.pribelio.sdk.opengl

import android.opengl.GLES20
import com.pribelio.sdk.core.RenderSize

/**
 * The one framebuffer of a GL context that render passes draw through: [bind] attaches the
 * target texture and sets the viewport to its size.
 */
class GlobalFbo(private val glHelper: OpenGLHelper) {

    private var fboId = 0
    private var attachedTexture = 0

    fun bind(textureId: Int, size: RenderSize) {
        if (fboId == 0) {
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            fboId = ids[0]
        }
        glHelper.bindFBO(fboId)
        if (attachedTexture != textureId) {
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0
            )
            attachedTexture = textureId
        }
        glHelper.setViewport(0, 0, size.width, size.height)
    }

    fun unbind() = glHelper.unbindFBO()

    /** Forgets [textureId] when it is attached, before the texture is deleted. */
    fun detachTexture(textureId: Int) {
        if (textureId == 0 || textureId != attachedTexture || fboId == 0) return
        val previous = glHelper.getCurrentFBO()
        glHelper.bindFBO(fboId)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0)
        glHelper.bindFBO(if (previous == fboId) 0 else previous)
        attachedTexture = 0
    }

    fun release() {
        glHelper.deleteFBO(fboId)
        fboId = 0
        attachedTexture = 0
    }
}
