package com.pribelio.sdk.decoder

import com.pribelio.sdk.opengl.OpenGLShaderExecutor

/**
 * srcTex 를 uTexture 에 묶고 [flip] 여부에 따라 vertical flip 해서 quad 를 그린다 (unpremultiply program).
 */
internal class UnpremultiplyProgram(
    private val srcTex: Int,
    private val flip: Boolean
) : (OpenGLShaderExecutor.ShaderContext) -> Unit {
    override fun invoke(ctx: OpenGLShaderExecutor.ShaderContext) {
        // Source bound on texture unit 0 under uTexture.
        ctx.setTexture("uTexture", 0, srcTex)
        // Caller chooses the flip, unlike the other programs, which always flip.
        ctx.drawQuad(upsideDown = flip)
    }
}
