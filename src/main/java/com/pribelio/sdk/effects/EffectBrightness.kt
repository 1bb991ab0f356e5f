/*
 * Brightens a frame on the GPU. apply draws the input texture through FRAGMENT_SHADER into a
 * texture taken from the context's texture provider at slot 0, using the shared globalFbo. It
 * returns a new DefaultVideoFrame for that texture with the input's size, timestamp and alpha
 * mode. The program is fetched from the shader executor under SHADER_KEY, and the timestamp
 * argument is not used.
 */
package com.pribelio.sdk.effects

import android.opengl.GLES20
import com.pribelio.sdk.core.AlphaMode
import com.pribelio.sdk.core.DefaultVideoFrame
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.core.TimeRange
import com.pribelio.sdk.core.VideoFrame

/**
 * Brightness effect.
 * Adds [brightness] to each color channel, clamped to [0, 1].
 */
class EffectBrightness(
    override val name: String,
    override val range: TimeRange,
    val brightness: Float
) : Effect {

    companion object {
        private const val SHADER_KEY = "effect_brightness"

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
         * For premultiplied input the colour is divided by alpha, brightened, then multiplied
         * back. For example, (0.25, 0.25, 0.25, 0.5) with brightness 0.2 gives straight 0.5, then
         * 0.7, then 0.35, whereas adding 0.2 directly would give 0.45. Fully transparent pixels
         * stay black.
         */
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform float uBrightness;
            uniform int uPremultipliedAlpha;
            varying vec2 vTexCoord;
            void main() {
                vec4 color = texture2D(uTexture, vTexCoord);
                if (uPremultipliedAlpha == 1) {
                    vec3 straightRGB = color.a > 0.0 ? clamp(color.rgb / color.a, 0.0, 1.0) : vec3(0.0);
                    straightRGB = clamp(straightRGB + uBrightness, 0.0, 1.0);
                    gl_FragColor = vec4(straightRGB * color.a, color.a);
                } else {
                    color.rgb = clamp(color.rgb + uBrightness, 0.0, 1.0);
                    gl_FragColor = color;
                }
            }
        """
    }

    override fun apply(effectContext: EffectContext, frame: VideoFrame, presentationTimeUs: Long): VideoFrame {
        val glHelper = effectContext.glHelper
        val shaderExecutor = effectContext.shaderExecutor

        val width = frame.textureWidth
        val height = frame.textureHeight

        // Allocate temporary texture
        val tempTexture = effectContext.textureProvider.invoke(0, width, height)

        // Compile/use brightness shader
        val program = shaderExecutor.getOrCreateProgram(SHADER_KEY, VERTEX_SHADER, FRAGMENT_SHADER)

        // Bind temporary texture for rendering
        val tempResource = tempTexture
        // Points the shared framebuffer at the temporary texture; the matching unbind below must
        // run before anything else binds globalFbo.
        glHelper.globalFbo.bind(tempResource, RenderSize(width, height))
        glHelper.clearColor(0)

        // Render with brightness shader
        shaderExecutor.useProgram(program) {
            setTexture("uTexture", GLES20.GL_TEXTURE0, frame.textureId)
            setUniform("uBrightness", brightness)
            // Selects which of the shader's two paths runs, following the input frame's alpha
            // mode.
            setUniform("uPremultipliedAlpha",
                if (frame.alphaMode == AlphaMode.PREMULTIPLIED) 1 else 0)
            drawQuad()
        }

        glHelper.globalFbo.unbind()

        // Return new frame descriptor for temporary texture
        return DefaultVideoFrame(
            textureId = tempResource,
            textureWidth = width,
            textureHeight = height,
            presentationTimeStamp = frame.presentationTimeStamp,
            // Brightness adjustment preserves alpha mode
            alphaMode = frame.alphaMode
        )
    }

    override fun copy(): Effect = EffectBrightness(
        name = name,
        range = range,
        brightness = brightness
    )

    /**
     * Nothing to release: the output texture comes from the context's provider and the program
     * from the shader executor.
     */
    override fun onDispose() {}
}
