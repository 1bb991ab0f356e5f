package com.pribelio.sdk.decoder

import com.pribelio.sdk.opengl.OpenGLShaderExecutor

/**
 * srcTex 를 uTexture 에 묶고 vertical flip 으로 quad 를 그린다.
 */
internal class FlipVerticalProgram(private val srcTex: Int) : (OpenGLShaderExecutor.ShaderContext) -> Unit {
    override fun invoke(ctx: OpenGLShaderExecutor.ShaderContext) {
        // srcTex goes on texture unit 0 under sampler uTexture.
        ctx.setTexture("uTexture", 0, srcTex)
        // Always flipped; UnpremultiplyProgram takes flip as a parameter.
        ctx.drawQuad(upsideDown = true)
    }
}
