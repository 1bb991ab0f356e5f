package com.pribelio.sdk.decoder

import com.pribelio.sdk.opengl.OpenGLShaderExecutor

/**
 * srcTex 를 uTexture 에 묶고 vertical flip 으로 quad 를 그린다 (premult 입력용 program).
 */
internal class FlipInputPremultProgram(private val srcTex: Int) : (OpenGLShaderExecutor.ShaderContext) -> Unit {
    override fun invoke(ctx: OpenGLShaderExecutor.ShaderContext) {
        // Texture unit 0 is bound to sampler uTexture.
        ctx.setTexture("uTexture", 0, srcTex)
        // The flip is always on here; there is no unflipped path.
        ctx.drawQuad(upsideDown = true)
    }
}
