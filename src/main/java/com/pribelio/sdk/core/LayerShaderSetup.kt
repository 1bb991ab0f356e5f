/*
 * Shader callback that draws one layer: it binds the layer texture, and for custom blending the
 * compositor's blend base, sets opacity, alpha mode, crop and MVP, then draws the quad. Every
 * value is fixed at construction except blendBaseTexture, which is read from the compositor each
 * time the callback runs.
 */
package com.pribelio.sdk.core

import android.opengl.GLES30
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.opengl.OpenGLShaderExecutor

/**
 * 配置图层纹理与 Uniform 并绘制
 * 绑定 uTexture、uDstTexture（自定义 blend 时）、uOpacity、uCropRect、uMVPMatrix
 */
internal class LayerShaderSetup(
    private val texture: Int,
    private val useCustomBlend: Boolean,
    private val compositor: OpenGLVideoCompositor,
    private val blendMode: BlendMode,
    private val viewW: Float,
    private val viewH: Float,
    private val layer: VideoCompositionLayerInstruction,
    private val isPremultipliedAlpha: Boolean,
    private val cropRectUniform: FloatArray,
    private val mvpMatrix: FloatArray
) : (OpenGLShaderExecutor.ShaderContext) -> Unit {
    override fun invoke(ctx: OpenGLShaderExecutor.ShaderContext) {
        ctx.setTexture("uTexture", GLES30.GL_TEXTURE0, texture)
        // Custom blending samples the destination inside the shader, so it needs the base texture
        // on unit 1, the mode number and the view size; when it is off, these uniforms are not
        // set.
        if (useCustomBlend) {
            ctx.setTexture("uDstTexture", GLES30.GL_TEXTURE1, compositor.blendBaseTexture)
            // The ordinal ties the shader's mode numbers to the declaration order of BlendMode, so
            // reordering the enum changes which blend is drawn.
            ctx.setUniform("uBlendMode", blendMode.ordinal)
            ctx.setUniform("uScreenSize", viewW, viewH)
        }
        ctx.setUniform("uOpacity", layer.opacity)
        ctx.setUniform("uPremultipliedAlpha", if (isPremultipliedAlpha) 1 else 0)
        // cropRectUniform must hold at least four values; only the first four are sent.
        ctx.setUniform("uCropRect", cropRectUniform[0], cropRectUniform[1], cropRectUniform[2], cropRectUniform[3])
        ctx.setUniform("uMVPMatrix", mvpMatrix)
        ctx.drawQuad()
    }
}
