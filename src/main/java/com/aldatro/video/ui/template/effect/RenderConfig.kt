package com.aldatro.video.ui.template.effect

/**
 * Shader sources of the template renderer's passes. `defaults` bundles the sources of the blur
 * chain used by the clip effects (a horizontal and a vertical pass and the pass that writes the
 * result out) and of the frame overlay filter (frameWidth is its vertex shader, frameHeight its
 * fragment shader, which shows the texture bound as "newTexture" over the frame where it is
 * opaque). The companion holds the timeline's own passes.
 */
class RenderConfig(
    val frameWidth: String,
    val frameHeight: String,
    val primaryConfig: String,
    val secondaryConfig: String,
    val outputConfig: String
) {
    companion object {
        private fun blurShader(horizontal: Boolean): String {
            val step = if (horizontal) "vec2(1.0 / inputWidth, 0.0)" else "vec2(0.0, 1.0 / inputHeight)"
            return """
                precision mediump float;
                varying highp vec2 textureCoordinate;
                uniform sampler2D inputImageTexture;
                uniform float inputWidth;
                uniform float inputHeight;
                uniform float factor;
                void main() {
                    vec2 step = $step * factor;
                    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270;
                    sum += texture2D(inputImageTexture, textureCoordinate + step * 1.3846153846) * 0.3162162162;
                    sum += texture2D(inputImageTexture, textureCoordinate - step * 1.3846153846) * 0.3162162162;
                    sum += texture2D(inputImageTexture, textureCoordinate + step * 3.2307692308) * 0.0702702703;
                    sum += texture2D(inputImageTexture, textureCoordinate - step * 3.2307692308) * 0.0702702703;
                    gl_FragColor = sum;
                }
            """.trimIndent()
        }

        /**
         * GLSL blend of `over` onto `base` by the engine's blend codes: 0 normal, 1 add, 5 darken,
         * 9 hard light, 10 multiply, 11 lighten, 16 colour burn, 20 colour dodge, 21 screen, 22
         * soft light, 10086 screen; any other code is normal. The result keeps over's alpha as
         * the mix amount.
         */
        private val blendFunction = """
            vec3 blendColor(vec3 base, vec3 over, int mode) {
                if (mode == 1) return min(base + over, vec3(1.0));
                if (mode == 5) return min(base, over);
                if (mode == 9) return mix(2.0 * base * over, 1.0 - 2.0 * (1.0 - base) * (1.0 - over), step(0.5, over));
                if (mode == 10) return base * over;
                if (mode == 11) return max(base, over);
                if (mode == 16) return 1.0 - min(vec3(1.0), (1.0 - base) / max(over, vec3(0.001)));
                if (mode == 20) return min(vec3(1.0), base / max(1.0 - over, vec3(0.001)));
                if (mode == 21 || mode == 10086) return 1.0 - (1.0 - base) * (1.0 - over);
                if (mode == 22) return mix(2.0 * base * over + base * base * (1.0 - 2.0 * over),
                        sqrt(base) * (2.0 * over - 1.0) + 2.0 * base * (1.0 - over), step(0.5, over));
                return over;
            }
        """.trimIndent()

        val vertexShader = EffectRegistry.defaultVertexShader

        /** Fits the input inside the output keeping its aspect; the rest is transparent. */
        val scaleShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float outputWidth;
            uniform float outputHeight;
            void main() {
                float scale = min(outputWidth / inputWidth, outputHeight / inputHeight);
                vec2 shown = vec2(inputWidth, inputHeight) * scale / vec2(outputWidth, outputHeight);
                vec2 uv = (textureCoordinate - 0.5) / shown + 0.5;
                if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
                    gl_FragColor = vec4(0.0);
                } else {
                    gl_FragColor = texture2D(inputImageTexture, uv);
                }
            }
        """.trimIndent()

        val firstBlurShader = blurShader(true)

        val secondBlurShader = blurShader(false)

        /**
         * Lays the lookup texture (an effect clip's frame) over the frame by blendId; see
         * LookupFilterEffect for the uniforms.
         */
        val defaultBlendShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D baseTexture;
            uniform sampler2D lookupTexture;
            uniform float blendId;
            $blendFunction
            void main() {
                vec4 base = texture2D(baseTexture, textureCoordinate);
                vec4 over = texture2D(lookupTexture, textureCoordinate);
                gl_FragColor = vec4(mix(base.rgb, blendColor(base.rgb, over.rgb, int(blendId)), over.a), base.a);
            }
        """.trimIndent()

        /**
         * Colour lookup through a 512x512 table of 8x8 squares of 64x64 (blue picks the square,
         * red and green the cell), mixed with the frame by intensity.
         */
        val defaultLutShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D lookupTexture;
            uniform float intensity;
            void main() {
                vec4 color = texture2D(inputImageTexture, textureCoordinate);
                float blue = color.b * 63.0;
                vec2 quad1 = vec2(0.0, floor(floor(blue) / 8.0));
                quad1.x = floor(blue) - quad1.y * 8.0;
                vec2 quad2 = vec2(0.0, floor(ceil(blue) / 8.0));
                quad2.x = ceil(blue) - quad2.y * 8.0;
                vec2 cell = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;
                vec4 c1 = texture2D(lookupTexture, quad1 * 0.125 + cell);
                vec4 c2 = texture2D(lookupTexture, quad2 * 0.125 + cell);
                vec4 mapped = mix(c1, c2, fract(blue));
                gl_FragColor = mix(color, vec4(mapped.rgb, color.a), intensity);
            }
        """.trimIndent()

        /**
         * Lays the current image of a frame sequence (lookupTexture) over the frame by blendMode,
         * stretched to the frame.
         */
        val imageFrameShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D lookupTexture;
            uniform int blendMode;
            uniform int hasLookup;
            $blendFunction
            void main() {
                vec4 base = texture2D(inputImageTexture, textureCoordinate);
                if (hasLookup == 0) {
                    gl_FragColor = base;
                    return;
                }
                vec4 over = texture2D(lookupTexture, textureCoordinate);
                gl_FragColor = vec4(mix(base.rgb, blendColor(base.rgb, over.rgb, blendMode), over.a), base.a);
            }
        """.trimIndent()

        /**
         * Lays the upper texture (a frame of another track) over the frame by blendMode, inside
         * rect (x, y, width, height in 0..1 from the top left) or over the whole frame.
         */
        val alphaBlendShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D upperTexture;
            uniform int blendMode;
            uniform vec4 rect;
            $blendFunction
            void main() {
                vec4 base = texture2D(inputImageTexture, textureCoordinate);
                vec2 uv = vec2((textureCoordinate.x - rect.x) / rect.z,
                               (textureCoordinate.y - (1.0 - rect.y - rect.w)) / rect.w);
                if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
                    gl_FragColor = base;
                    return;
                }
                vec4 over = texture2D(upperTexture, uv);
                gl_FragColor = vec4(mix(base.rgb, blendColor(base.rgb, over.rgb, blendMode), over.a), base.a);
            }
        """.trimIndent()

        @JvmField
        val defaults = RenderConfig(
            vertexShader,
            """
                precision mediump float;
                varying highp vec2 textureCoordinate;
                uniform sampler2D inputImageTexture;
                uniform sampler2D newTexture;
                void main() {
                    vec4 base = texture2D(inputImageTexture, textureCoordinate);
                    vec4 over = texture2D(newTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));
                    gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a), max(base.a, over.a));
                }
            """.trimIndent(),
            firstBlurShader,
            secondBlurShader,
            ShaderFilter.defaultShader()
        )
    }
}
