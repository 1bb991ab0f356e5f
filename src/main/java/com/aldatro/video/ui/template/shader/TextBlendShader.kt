/*
 * Provides a GLSL ES fragment shader that composites textTexture over the input frame at a given
 * centre, scale and rotation. Each fragment is converted to input pixels and made relative to the
 * anchor (centerX, centerY), given as fractions of the input. Dividing by the scaled text size
 * turns it into text UV, which is then rotated in text pixel space. Fragments that land outside
 * [0,1] keep the input colour. The rest blend the un-premultiplied text colour by its alpha,
 * leaving the input alpha unchanged.
 */
package com.aldatro.video.ui.template.shader

class TextBlendShader {

    companion object {
        /**
         * GLSL mat3 takes columns, so rotate computes x' = cx + cosθ·dx + sinθ·dy and y' = cy −
         * sinθ·dx + cosθ·dy, about the text centre shifted by rotationCenterOffsetX/Y in text
         * fractions. For example, with a 1000x1000 input, 200x100 text, centre (0.5, 0.5) and
         * scale 1, fragment UV (0.6, 0.5) maps to text UV (1.0, 0.5), its right edge. With
         * rotation π/2 that point, at (200, 50) about (100, 50), moves to (100, −50), giving text
         * UV (0.5, −0.5), so the fragment keeps the input colour.
         */
        @JvmStatic val source =
            """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D textTexture;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform float centerX;
            uniform float centerY;
            uniform float textScale;
            uniform float rotation;
            uniform float rotationCenterOffsetX;
            uniform float rotationCenterOffsetY;
            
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
                
                // 外居中对齐
                vec2 textSize = vec2(textWidth, textHeight);
                vec2 baseTexureSize = vec2(inputWidth, inputHeight);
                vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, centerY);
                float scale = textScale;
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);
                
                realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, textSize, fullBlendAnchor, scale);
                realCoord = rotate(realCoord*textSize, textSize*vec2(0.5 + rotationCenterOffsetX, 0.5 + rotationCenterOffsetY), rotation)/textSize;
                float realY = realCoord.y;
                if (realCoord.x < 0. || realCoord.x > 1. || realCoord.y < 0. || realCoord.y > 1.) {
                    gl_FragColor = baseColor;
                    return;
                }
                
                vec4 fgColor = texture2D(textTexture, vec2(realCoord.x, realY));
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
            """.trimIndent()
    }
}
