/*
 * Configures the shader for drawing one composition layer and then draws its quad. The layer
 * texture always goes on texture unit 0. When custom blending is on, the compositor's blend base
 * texture, the blend mode and the screen size are also bound. Opacity comes from the layer, while
 * the crop values, the MVP matrix and the premultiplied-alpha flag are supplied ready-made by the
 * caller.
 */
package com.pribelio.sdk.core

import android.opengl.GLES20
import com.pribelio.sdk.composition.BlendMode
import com.pribelio.sdk.opengl.OpenGLShaderExecutor.ShaderContext

internal class RenderLayerShaderSetup(
    private val texture: Int,
    private val useCustomBlend: Boolean,
    private val compositor: OpenGLVideoCompositor,
    private val blendMode: BlendMode,
    private val viewWidth: Float,
    private val viewHeight: Float,
    private val layer: VideoCompositionLayerInstruction,
    private val isPremultipliedAlpha: Boolean,
    private val cropRectUniform: FloatArray,
    private val mvpMatrix: FloatArray
) : Function1<ShaderContext, Unit> {
    override fun invoke(shaderContext: ShaderContext) {
        shaderContext.setTexture(
            "uTexture",
            GLES20.GL_TEXTURE0,
            texture
        )
        if (useCustomBlend) {
            // blendBaseTexture is read when invoke runs, not at construction, so the compositor's
            // value at draw time is the one used.
            shaderContext.setTexture(
                "uDstTexture",
                GLES20.GL_TEXTURE1,
                compositor.blendBaseTexture
            )
            // The shader receives the enum ordinal, so reordering the BlendMode constants changes
            // what the shader is given.
            shaderContext.setUniform(
                "uBlendMode",
                blendMode.ordinal
            )
            shaderContext.setUniform(
                "uScreenSize",
                viewWidth,
                viewHeight
            )
        }
        shaderContext.setUniform(
            "uOpacity",
            layer.opacity
        )
        shaderContext.setUniform(
            "uPremultipliedAlpha",
            if (isPremultipliedAlpha) 1 else 0
        )
        // cropRectUniform must hold at least four values, or indexing throws
        // ArrayIndexOutOfBoundsException.
        shaderContext.setUniform(
            "uCropRect",
            cropRectUniform[0],
            cropRectUniform[1],
            cropRectUniform[2],
            cropRectUniform[3]
        )
        shaderContext.setUniform(
            "uMVPMatrix",
            mvpMatrix
        )
        shaderContext.drawQuad()
    }
}
