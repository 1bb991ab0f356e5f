/*
 * Provides a GLSL ES fragment shader that lays lookupTexture, scaled to cover the frame and
 * centred on it, underneath the input frame. For each fragment it reads the input colour and maps
 * the fragment into the lookup texture's coordinates through layerSucaiAlign. Where that mapping
 * falls outside [0,1] it keeps the input colour; otherwise it mixes the two colours by the input's
 * alpha and writes an opaque result. inputWidth, inputHeight, lookupTextureWidth and
 * lookupTextureHeight must be set, because both the scale and the mapping are computed from them.
 */
package com.aldatro.video.ui.template.shader

class LookupBlendShader {

    companion object {
        /**
         * textScale is the larger of the two size ratios, so the scaled lookup spans at least the
         * whole frame on both axes. For example, a 1080x1920 input with a 1000x1000 lookup gives
         * scale 1.92, a 1920x1920 lookup centred at (540, 960): u = 0 maps to 0.5 - 540/1920 ≈
         * 0.219 and u = 1 maps to ≈ 0.781, so only the middle of the lookup shows horizontally.
         * With mode 0 and opacity 1, blendFunc returns its second argument, here the input colour.
         * The result is therefore lookup × (1 − input alpha) + input × input alpha, with alpha
         * forced to 1.
         */
        @JvmStatic var source =
            """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform int blendId;
            uniform sampler2D lookupTexture;
            uniform sampler2D baseTexture;
            uniform sampler2D inputImageTexture;
            uniform float lookupTextureWidth;
            uniform float lookupTextureHeight;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float baseInputWidth;
            uniform float baseInputHeight;
            uniform int isUpsideDown;
            uniform vec4 rectSize;
            
            vec2 rotate(vec2 videoImageCoord, vec2 centerImageCoord, float radianAngle) {
                vec2 rotateCenter = centerImageCoord;
                float rotateAngle = radianAngle;
            
                float cosRotateAngle = cos(rotateAngle);
                float sinRotateAngle = sin(rotateAngle);
                mat3 rotateMat = mat3(vec3(cosRotateAngle,-sinRotateAngle,0.0),
                                    vec3(sinRotateAngle,cosRotateAngle,0.0),
                                    vec3(0.0,0.0,1.0));
                vec3 deltaOffset;
                deltaOffset = rotateMat*vec3(videoImageCoord.x- rotateCenter.x,videoImageCoord.y- rotateCenter.y,1.0);
                videoImageCoord.x = deltaOffset.x+rotateCenter.x;
                videoImageCoord.y = deltaOffset.y+rotateCenter.y;
                return videoImageCoord;
            }
            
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
                float width = inputWidth;
                float height = inputHeight;
                
                float centerX = 0.5;
                float centerY = 0.5;
                float textScale = max(inputWidth/lookupTextureWidth, inputHeight/lookupTextureHeight);
                
                // 外居中对齐
                vec2 textSize = vec2(lookupTextureWidth, lookupTextureHeight);
                vec2 baseTexureSize = vec2(inputWidth, inputHeight);
                vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, centerY);
                float scale = textScale;
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);
                
                realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, textSize, fullBlendAnchor, scale);
                float realY = realCoord.y;
                if (realCoord.x < 0. || realCoord.x > 1. || realCoord.y < 0. || realCoord.y > 1.) {
                    gl_FragColor = baseColor;
                    return;
                }
                
                vec4 fgColor = texture2D(lookupTexture, vec2(realCoord.x, realY));
                vec3 color = blendFunc(vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : fgColor.rgb, 0.0, 1.0)), vec3(resultColor.rgb), 1.0, 0);
                resultColor.rgb = fgColor.rgb * (1.0 - baseColor.a) + vec3(color.rgb) * baseColor.a;
                resultColor.a = 1.0;
                gl_FragColor = resultColor;
            }

            """.trimIndent()
    }
}
