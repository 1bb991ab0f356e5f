/*
 * Shader callback that copies a source texture across the whole target, fully opaque and drawn
 * upside down, with no crop and no transform.
 */
package com.pribelio.sdk.core

import android.opengl.GLES30
import com.pribelio.sdk.opengl.OpenGLShaderExecutor

/**
 * Flip 帧纹理绘制配置
 * 绑定 uTexture（源纹理）、uOpacity、uPremultipliedAlpha、
 * uCropRect（禁用 → [-1,-1,-1,-1]）、单位 MVP，并翻转绘制
 */
internal class FlipFrameShaderSetup(
    private val srcTex: Int,
    private val isPremultipliedAlpha: Boolean
) : (OpenGLShaderExecutor.ShaderContext) -> Unit {
    override fun invoke(ctx: OpenGLShaderExecutor.ShaderContext) {
        ctx.setTexture("uTexture", GLES30.GL_TEXTURE0, srcTex)
        // Opacity 1 and an identity MVP keep the copy unfaded, unscaled and unmoved.
        ctx.setUniform("uOpacity", 1.0f)
        ctx.setUniform("uPremultipliedAlpha", if (isPremultipliedAlpha) 1 else 0)
        // All four set to -1 marks cropping as disabled for the shader.
        ctx.setUniform("uCropRect", -1f, -1f, -1f, -1f)
        ctx.setIdentityMVPMatrix()
        // The draw comes last, so every texture and uniform above is set first.
        ctx.drawQuad(upsideDown = true)
    }
}
