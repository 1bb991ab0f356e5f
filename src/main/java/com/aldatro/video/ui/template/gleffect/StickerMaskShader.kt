/*
 * Builds a GLSL fragment shader that cuts the input out with the alpha channel of a second texture
 * placed over it like a sticker. layerSucaiAlign turns each pixel's position in input pixels into
 * mask UV. It centres the mask on the input centre and sizes it by one uniform scale. offsetX and
 * offsetY are then added in mask UV units. rotate turns that UV about the mask centre in mask
 * pixel space, by rotation converted from degrees to radians, so non-square masks rotate without
 * skewing. Pixels whose final UV falls outside 0..1 become fully transparent, and the rest get the
 * input colour times the mask alpha.
 */
package com.aldatro.video.ui.template.gleffect

// Fragment shader that masks the input with the alpha of a positioned, scaled and rotated mask texture.
class StickerMaskShader {
    companion object {
        /**
         * scale is the smaller of the two per-axis ratios, so the whole mask fits within sizeX by
         * sizeY of the input and keeps its aspect ratio. For example, an input of 1080x1920, a
         * mask of 500x500 and sizeX = sizeY = 0.5 give min(1.08, 1.92) = 1.08, so the mask covers
         * 540x540 pixels. A pixel 270 pixels right of centre then maps to u = 270/540 + 0.5 = 1.0,
         * which is the mask's right edge.
         */
        val source = """
            #define PI 3.141592653
            
            precision mediump float;
            uniform sampler2D inputImageTexture;
            uniform sampler2D maskTexture;
            varying highp vec2 textureCoordinate;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float maskWidth;
            uniform float maskHeight;
            uniform float rotation;
            uniform float offsetX;
            uniform float offsetY;
            uniform float sizeX;
            uniform float sizeY;
            
            vec2 zoom(vec2 uv, float amount) {
                float factor = amount;
                if (factor == 0.) {
                    factor = 0.001;
                }
                return 0.5 + ((uv - 0.5) / factor);
            }
            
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
            
            vec2 layerSucaiAlign(vec2 videoUV, vec2 videoSize, vec2 sucaiSize, vec2 anchorImageCoord, float sucaiScale)
            {
                vec2 videoImageCoord = videoUV * videoSize;
                vec2 sucaiUV= (videoImageCoord - anchorImageCoord)/(sucaiSize * sucaiScale) + vec2(0.5);
                return sucaiUV;
            }
            
            void main()
            {
                float width = inputWidth;
                float height = inputHeight;
                vec2 uv = textureCoordinate;
                vec2 resolution = vec2(inputWidth, inputHeight);
                vec2 realCoord = textureCoordinate * resolution;
                vec2 arroundCenter = vec2(0.5, 0.5);
    
                float scale = min(inputWidth * sizeX/maskWidth, inputHeight * sizeY/maskHeight);        
                
                vec2 maskUV = layerSucaiAlign(uv, resolution, vec2(maskWidth, maskHeight), resolution * arroundCenter, scale);
                maskUV = vec2(maskUV.x + offsetX, maskUV.y + offsetY);
                maskUV = rotate(maskUV*vec2(maskWidth, maskHeight), vec2(maskWidth, maskHeight) * arroundCenter, PI/180.0*rotation)/vec2(maskWidth, maskHeight);
                if (maskUV.x < 0. || maskUV.x > 1. || maskUV.y < 0. || maskUV.y > 1.) {
                    gl_FragColor = vec4(0.0);
                    return;
                }
                
                float alpha = texture2D(maskTexture, maskUV).a;
                vec4 resultColor = texture2D(inputImageTexture, uv) * alpha;
                gl_FragColor = resultColor;
            } 
        """
    }
}
