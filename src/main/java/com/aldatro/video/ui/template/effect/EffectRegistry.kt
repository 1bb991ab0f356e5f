package com.aldatro.video.ui.template.effect

/**
 * Shader sources of the template's built-in clip effects. The vertex shader feeds the attribute
 * names ShaderRenderer binds (v_position, inputTextureCoordinate) to the varying textureCoordinate
 * that every fragment shader here reads.
 */
class EffectRegistry {
    companion object {
        val defaultVertexShader = """
            attribute vec4 v_position;
            attribute vec4 inputTextureCoordinate;
            varying highp vec2 textureCoordinate;
            void main() {
                gl_Position = v_position;
                textureCoordinate = inputTextureCoordinate.xy;
            }
        """.trimIndent()

        /**
         * Puts a background under the frame: a colour (type 0) or an image (type 1). The image
         * covers the frame keeping its aspect, or repeats at its own size when isPattenImage is 1;
         * upSideDown 1 reads it turned a quarter (a portrait photo stored landscape). The frame is
         * laid over the background by its alpha.
         */
        val backgroundFragmentShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D bgImgTexture;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float bgWidth;
            uniform float bgHeight;
            uniform float colorR;
            uniform float colorG;
            uniform float colorB;
            uniform float colorA;
            uniform int type;
            uniform int upSideDown;
            uniform int isPattenImage;

            void main() {
                vec4 frame = texture2D(inputImageTexture, textureCoordinate);
                vec4 background = vec4(colorR, colorG, colorB, colorA);
                if (type == 1 && bgWidth > 0.0 && bgHeight > 0.0) {
                    vec2 imageSize = upSideDown == 1 ? vec2(bgHeight, bgWidth) : vec2(bgWidth, bgHeight);
                    vec2 uv;
                    if (isPattenImage == 1) {
                        uv = fract(textureCoordinate * vec2(inputWidth, inputHeight) / imageSize);
                    } else {
                        float scale = max(inputWidth / imageSize.x, inputHeight / imageSize.y);
                        vec2 visible = vec2(inputWidth, inputHeight) / (imageSize * scale);
                        uv = (textureCoordinate - 0.5) * visible + 0.5;
                    }
                    if (upSideDown == 1) {
                        uv = vec2(uv.y, 1.0 - uv.x);
                    }
                    background = texture2D(bgImgTexture, uv);
                }
                gl_FragColor = vec4(mix(background.rgb, frame.rgb, frame.a), max(background.a, frame.a));
            }
        """.trimIndent()

        /**
         * Keys out colorToReplace: pixels whose chroma (Cb, Cr) lies within thresholdSensitivity
         * of it become transparent, with a soft edge smoothing wide.
         */
        val chromaKeyFragmentShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float thresholdSensitivity;
            uniform float smoothing;
            uniform vec3 colorToReplace;

            void main() {
                vec4 color = texture2D(inputImageTexture, textureCoordinate);
                float maskY = 0.2989 * colorToReplace.r + 0.5866 * colorToReplace.g + 0.1145 * colorToReplace.b;
                float maskCr = 0.7132 * (colorToReplace.r - maskY);
                float maskCb = 0.5647 * (colorToReplace.b - maskY);
                float y = 0.2989 * color.r + 0.5866 * color.g + 0.1145 * color.b;
                float cr = 0.7132 * (color.r - y);
                float cb = 0.5647 * (color.b - y);
                float blendValue = smoothstep(thresholdSensitivity, thresholdSensitivity + smoothing,
                        distance(vec2(cr, cb), vec2(maskCr, maskCb)));
                gl_FragColor = vec4(color.rgb * blendValue, color.a * blendValue);
            }
        """.trimIndent()
    }
}
