/*
 * Sets up a shader pass that draws one source texture upside down at full opacity, with an
 * identity MVP matrix and a crop rectangle whose four values are all -1. Only the
 * premultiplied-alpha flag comes from the caller.
 */
package com.pribelio.sdk.core

import android.opengl.GLES20
import com.pribelio.sdk.opengl.OpenGLShaderExecutor.ShaderContext

internal class MaybeFlipEffectShaderSetup(
    private val srcTex: Int,
    private val isPremultipliedAlpha: Boolean
) : Function1<ShaderContext, Unit> {
    override fun invoke(shaderContext: ShaderContext) {
        shaderContext.setTexture("uTexture", GLES20.GL_TEXTURE0, srcTex)
        shaderContext.setUniform("uOpacity", 1f)
        shaderContext.setUniform("uPremultipliedAlpha", if (isPremultipliedAlpha) 1 else 0)
        shaderContext.setUniform("uCropRect", -1f, -1f, -1f, -1f)
        shaderContext.setIdentityMVPMatrix()
        // The draw comes last, so the texture and every uniform set above are already bound when
        // the quad is rendered.
        shaderContext.drawQuad(upsideDown = true)
    }
}
