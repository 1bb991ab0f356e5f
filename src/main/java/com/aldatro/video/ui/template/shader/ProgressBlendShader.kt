/*
 * Provides a GLSL ES fragment shader that composites progressTexture, sampled with its y axis
 * inverted, over the input frame. It un-premultiplies the overlay colour, treating zero alpha as
 * black, and clamps it to [0,1]. It then mixes it with the input by the overlay alpha and keeps
 * the input's alpha.
 */
package com.aldatro.video.ui.template.shader

class ProgressBlendShader {

    companion object {
        /**
         * With mode 0 and opacity 1, blendFunc returns the overlay colour. For example, an overlay
         * texel (0.4, 0, 0, 0.5) un-premultiplies to (0.8, 0, 0), and over an input of (0, 0, 1)
         * it yields (0.4, 0, 0.5).
         */
        @JvmStatic val source =
            """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D progressTexture;
            
            vec3 blendNormal(vec3 base, vec3 blend) {
                return blend;
            }
            
            vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));
            }
            
            vec2 layerSucaiAlign(vec2 videoUV, vec2 videoSize, vec2 sucaiSize, vec2 anchorImageCoord, float sucaiScale)
            {
                vec2 videoImageCoord = videoUV * videoSize;
                vec2 sucaiUV= (videoImageCoord - anchorImageCoord)/(sucaiSize * sucaiScale) + vec2(0.5);
                return sucaiUV;
            }
            
            vec3 blendFunc(vec3 base, vec3 blend, float opacity, int blendMode) {
                if (blendMode == 0)
                    return (blendNormal(base, blend) * opacity + base * (1.0 - opacity));
            }
            
            void main() {
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                vec4 fgColor = texture2D(progressTexture, vec2(textureCoordinate.x, 1. - textureCoordinate.y));
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
            """.trimIndent()
    }
}
