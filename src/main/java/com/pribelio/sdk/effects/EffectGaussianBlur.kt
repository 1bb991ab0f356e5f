/*
 * Blurs a frame on the GPU in two passes of the same shader program. The input texture is blurred
 * horizontally into the provider's slot 0 texture, and that result is blurred vertically into the
 * slot 1 texture. A new DefaultVideoFrame for the slot 1 texture is returned with the input's
 * size, timestamp and alpha mode. blurRadius is kept within 0 to 10 and scales the spacing between
 * samples in pixels; a radius of 0 returns the input frame itself.
 */
package com.pribelio.sdk.effects

import android.opengl.GLES20
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame

/**
 * Two-pass Gaussian blur effect using GPU fragment shaders.
 * Horizontal blur → texture → Vertical blur → output.
 */
class EffectGaussianBlur(
    override val name: String,
    override val range: TimeRange,
    blurRadius: Float
) : Effect {

    /**
     * Mutable after construction; copy takes whatever value is current at that moment.
     */
    var blurRadius: Float = blurRadius
        set(value) {
            require(value in 0.0f..10.0f) { "blurRadius must be in range [0, 10], got $value" }
            field = value
        }

    /**
     * The constructor argument bypasses the setter, so the same range check is repeated here.
     */
    init {
        require(blurRadius in 0.0f..10.0f) { "blurRadius must be in range [0, 10], got $blurRadius" }
    }

    companion object {
        private const val SHADER_KEY = "effect_gaussian_blur"

        private const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """

        /**
         * Takes nine samples at -4 to 4 steps of uRadius pixels along uDirection. The weights sum
         * to 1.0, so flat areas keep their colour. With radius 2 on a 1000-pixel-wide texture,
         * each horizontal step is 0.002 in texture coordinates, spanning 8 pixels on either side.
         */
        private const val FRAGMENT_SHADER_BLUR = """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform vec2 uDirection;
            uniform float uRadius;
            uniform vec2 uTextureSize;
            varying vec2 vTexCoord;
            
            void main() {
                vec2 pixelSize = 1.0 / uTextureSize;
                vec2 offset = uDirection * pixelSize * uRadius;
                
                float weights[9];
                weights[0] = 0.05;
                weights[1] = 0.09;
                weights[2] = 0.12;
                weights[3] = 0.15;
                weights[4] = 0.18;
                weights[5] = 0.15;
                weights[6] = 0.12;
                weights[7] = 0.09;
                weights[8] = 0.05;
                
                vec4 color = vec4(0.0);
                for (int i = 0; i < 9; i++) {
                    float t = float(i - 4);
                    vec2 coord = vTexCoord + offset * t;
                    color += texture2D(uTexture, coord) * weights[i];
                }
                gl_FragColor = color;
            }
        """
    }

    override fun apply(effectContext: EffectContext, frame: VideoFrame, presentationTimeUs: Long): VideoFrame {
        // Short circuit for zero radius
        if (blurRadius <= 0.0f) {
            // The same frame object is returned, so no textures are taken from the provider.
            return frame
        }

        val glHelper = effectContext.glHelper
        val shaderExecutor = effectContext.shaderExecutor

        val width = frame.textureWidth
        val height = frame.textureHeight

        // Allocate 2 temporary textures
        val hBlurTexture = effectContext.textureProvider.invoke(0, width, height)  // Horizontal pass output
        // A second slot is needed because pass 2 reads the horizontal result while it renders.
        // Sampling from and rendering into the same texture would be undefined.
        val vBlurTexture = effectContext.textureProvider.invoke(1, width, height)  // Vertical pass output

        val program = shaderExecutor.getOrCreateProgram(SHADER_KEY, VERTEX_SHADER, FRAGMENT_SHADER_BLUR)

        // Pass 1: Horizontal blur (direction = [1, 0])
        glHelper.globalFbo.bind(hBlurTexture, RenderSize(width, height))
        glHelper.clearColor(0)

        shaderExecutor.useProgram(program) {
            setTexture("uTexture", GLES20.GL_TEXTURE0, frame.textureId)
            setUniform("uDirection", 1.0f, 0.0f)
            setUniform("uRadius", blurRadius)
            // The texture size turns the radius from pixels into texture-coordinate steps inside
            // the shader.
            setUniform("uTextureSize", width.toFloat(), height.toFloat())
            drawQuad()
        }

        glHelper.globalFbo.unbind()

        // Pass 2: Vertical blur (direction = [0, 1])
        // Render directly to output texture
        glHelper.globalFbo.bind(vBlurTexture, RenderSize(width, height))
        glHelper.clearColor(0)

        shaderExecutor.useProgram(program) {
            setTexture("uTexture", GLES20.GL_TEXTURE0, hBlurTexture)
            setUniform("uDirection", 0.0f, 1.0f)
            setUniform("uRadius", blurRadius)
            setUniform("uTextureSize", width.toFloat(), height.toFloat())
            drawQuad()
        }

        glHelper.globalFbo.unbind()

        // Alpha mode is kept because a weighted sum of premultiplied colours stays premultiplied.
        return DefaultVideoFrame(
            textureId = vBlurTexture,
            textureWidth = width,
            textureHeight = height,
            presentationTimeStamp = frame.presentationTimeStamp,
            alphaMode = frame.alphaMode
        )
    }

    override fun copy(): Effect = EffectGaussianBlur(
        name = name,
        range = range,
        blurRadius = blurRadius
    )

    override fun onDispose() {}
}
