/*
 * Holds six GLSL fragment shader sources as strings with their common indentation trimmed. Each
 * shader reads the frame from inputImageTexture at textureCoordinate and draws a second texture
 * over it. The shaders differ only in where they sample that second texture: a watermark moving
 * along a keyframed path, a grid of tiles, a staggered grid, a centered band tiled along one axis,
 * or a centered mapping turned about the overlay's middle. Every shader then scales the overlay
 * alpha by the alpha uniform, divides the overlay rgb by that alpha and clamps it, and mixes
 * base*(1-a) + overlay*a, keeping the frame's own alpha.
 */
package com.aldatro.video.ui.template.shader

/**
 * GLSL fragment shader sources used to blend watermark and background images over a video frame.
 */
class ShaderSources {

    /**
     * Each val is built once with the companion and read as ShaderSources.name. In
     * watermarkShader, getCenter places keyframes at 0, half and all of animationDuration, and
     * interpolates linearly within time wrapped by mod. For example, with animationDuration 4 and
     * time 5, cTime is 1 and progress is 0.5, so type 1 gives a center of (0.25, 0.25) and any
     * other type except 8 gives (0.25, 0.5). Type 8 uses four keyframes at thirds instead. The
     * shader flips the center's y into pixel rows, maps the watermark as a watermarkWidth by
     * watermarkHeight box around it, and leaves pixels outside the box as the frame color.
     */
    companion object {
        /**
         * Moves a watermark texture along a looping path selected by `animationType`
         * and blends it over the input frame.
         */
        val watermarkShader = """
            #define PI 3.141592653
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform highp float inputHeight;
            uniform highp float inputWidth;

            uniform sampler2D watermarkTexture; // 要动画循环的水印纹理
            uniform highp float watermarkWidth;
            uniform highp float watermarkHeight;
            uniform highp float animationDuration; // 动画一次循环的时间
            uniform int animationType; // 动画类型
            uniform float alpha;

            uniform highp float time;
            uniform highp float duration;

            vec3 blendNormal(vec3 base, vec3 blend) {
                return blend;
            }

            vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));
            }

            vec3 blendFunc(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + base * (1.0 - opacity));
            }

            float getLinearValue(float cTime, float pTime, float nTime, float pValue, float nValue) {
                float offset = cTime - pTime;
                float dis = nTime - pTime;
                float progress = offset / dis;
                float dv = nValue - pValue;
                float value = pValue + dv * progress;
                return value;
            }

            vec2 getCenter(float time, float duration, int type) {
                float times[3];
                times[0] = 0.0;
                times[1] = duration / 2.0;
                times[2] = duration;

                float xPoints[3];
                if (type == 1) {
                    xPoints[0] = 0.0;
                    xPoints[1] = 0.5;
                    xPoints[2] = 1.0;
                } else {
                    xPoints[0] = 0.0;
                    xPoints[1] = 0.5;
                    xPoints[2] = 1.0;
                }

                float yPoints[3];
                if (type == 1) {
                    yPoints[0] = 0.0;
                    yPoints[1] = 0.5;
                    yPoints[2] = 1.0;
                } else {
                    yPoints[0] = 1.0;
                    yPoints[1] = 0.0;
                    yPoints[2] = 1.0;
                }

                float cTime = mod(time, duration);
                int pIndex = 0;
                int nIndex = 1;
                for(int i = 0; i < 2; i += 1) {
                    float value = times[i];
                    float nValue = times[i+1];
                    if (value <= cTime && nValue >= cTime) {
                        pIndex = i;
                        nIndex = i+1;
                        break;
                    }
                }

                float pTime = times[pIndex];
                float nTime = times[nIndex];
                float pxValue = xPoints[pIndex];
                float nxValue = xPoints[nIndex];
                float pyValue = yPoints[pIndex];
                float nyValue = yPoints[nIndex];

                float x = getLinearValue(cTime, pTime, nTime, pxValue, nxValue);
                float y = getLinearValue(cTime, pTime, nTime, pyValue, nyValue);

                return vec2(x, y);
            }

            vec2 getCenter8(float time, float duration) {
                float times[4];
                times[0] = 0.0;
                times[1] = duration / 3.0;
                times[2] = duration / 3.0 * 2.0;
                times[3] = duration;

                float xPoints[4];
                xPoints[0] = 0.2;
                xPoints[1] = 1.0;
                xPoints[2] = 0.0;
                xPoints[3] = 0.8;

                float yPoints[4];
                yPoints[0] = 1.0;
                yPoints[1] = 0.6;
                yPoints[2] = 0.2;
                yPoints[3] = 0.0;

                int count = 3;
                float cTime = mod(time, duration);
                int pIndex = 0;
                int nIndex = 1;
                for(int i = 0; i < count; i += 1) {
                    float value = times[i];
                    float nValue = times[i+1];
                    if (value <= cTime && nValue >= cTime) {
                        pIndex = i;
                        nIndex = i+1;
                        break;
                    }
                }

                float pTime = times[pIndex];
                float nTime = times[nIndex];
                float pxValue = xPoints[pIndex];
                float nxValue = xPoints[nIndex];
                float pyValue = yPoints[pIndex];
                float nyValue = yPoints[nIndex];

                float x = getLinearValue(cTime, pTime, nTime, pxValue, nxValue);
                float y = getLinearValue(cTime, pTime, nTime, pyValue, nyValue);

                return vec2(x, y);
            }

            void main() {
                vec2 center = vec2(0.5);
                if (animationType == 8) {
                    center = getCenter8(time, animationDuration);
                } else {
                    center = getCenter(time, animationDuration, animationType);
                } 
               
                float x = center.x;
                float y = center.y;
                
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;

                float cpX = inputWidth * x;
                float cpY = inputHeight * (1.0 - y);

                vec2 realCoord = textureCoordinate;
               
                vec2 imageCoord = vec2(inputWidth, inputHeight) * textureCoordinate;
                realCoord = (imageCoord - vec2(cpX, cpY)) / vec2(watermarkWidth, watermarkHeight) + vec2(0.5);
                realCoord.y = 1.0 - realCoord.y;

                if (realCoord.x < 0.0 || realCoord.x > 1.0 || realCoord.y < 0.0 || realCoord.y > 1.0) {
                    gl_FragColor = resultColor;
                    return;
                }

                vec4 watermarkColor = texture2D(watermarkTexture, realCoord);
                
                watermarkColor.a = watermarkColor.a * alpha;
                
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(watermarkColor.a > 0.0 ? watermarkColor.rgb * (1.0 / watermarkColor.a) : vec3(0.0), 0.0, 1.0)), 1.0);
                resultColor.rgb = baseColor.rgb * (1.0 - watermarkColor.a) + vec3(color.rgb) * watermarkColor.a;
                resultColor.a = baseColor.a;

                gl_FragColor = resultColor;
            }
        """.trimIndent()

        /**
         * Sizes are in pixels. With isPattenImage 1, the overlay repeats at its own bgWidth by
         * bgHeight size. For example, with inputWidth 1080 and bgWidth 200, u = 0.5 gives 540 mod
         * 200 = 140, so the tile x is 0.7; y is computed the same way and then flipped. Otherwise
         * the whole overlay is stretched over the frame, with y flipped. blendFunc is called with
         * opacity 1 and mode 0, so it returns the unpremultiplied overlay. For example, with alpha
         * 1 and a sample of (0.4, 0.4, 0.4, 0.5), rgb becomes 0.8 after the divide, so the output
         * is base*0.5 + 0.4.
         */
        val patternBlendShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D bgImgTexture;
            uniform int upSideDown;
            uniform int type;
            uniform int isPattenImage;

            uniform float bgWidth;
            uniform float bgHeight;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float alpha;

            vec3 blendNormal(vec3 base, vec3 blend) {
                return blend;
            }

            vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));
            }

            vec3 blendFunc(vec3 base, vec3 blend, float opacity, int blendMode) {
                if (blendMode == 0)
                    return (blendNormal(base, blend) * opacity + base * (1.0 - opacity));
            }

            void main()
            {   
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                vec2 baseTextureCoordinate = vec2(1.0- textureCoordinate.x, textureCoordinate.y);
                vec4 fgColor = texture2D(bgImgTexture, baseTextureCoordinate);
                if (isPattenImage == 1) {
                   float x = mod(textureCoordinate.x * inputWidth, bgWidth)/bgWidth;
                   float y = mod(textureCoordinate.y * inputHeight, bgHeight)/bgHeight;
                   fgColor = texture2D(bgImgTexture, vec2(x, 1.0 - y));
                } else {
                   fgColor = texture2D(bgImgTexture, vec2(textureCoordinate.x, 1.0 - baseTextureCoordinate.y));
                }
                
                fgColor.a = fgColor.a * alpha;
                 
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
        """.trimIndent()

        /**
         * Works like patternBlendShader, but in tiled mode the floor of the pixel row divided by
         * bgHeight gives a tile row index, and odd rows are shifted. For example, with inputHeight
         * 1920 and bgHeight 300, v = 0.2 gives 384 / 300, so the index is 1 and the row is odd.
         * With bgWidth 200 and inputWidth 1080, offsetX is 100/1080, so u = 0 becomes -100 pixels.
         * GLSL mod is x - y*floor(x/y), so -100 mod 200 is 100 and the tile x is 0.5; negative
         * shifted pixels still wrap into 0..1.
         */
        val offsetPatternShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D bgImgTexture;
            uniform int upSideDown;
            uniform int type;
            uniform int isPattenImage;

            uniform float bgWidth;
            uniform float bgHeight;
            uniform float inputHeight;
            uniform float inputWidth;

            uniform float alpha;

            vec3 blendNormal(vec3 base, vec3 blend) {
                return blend;
            }

            vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));
            }

            vec3 blendFunc(vec3 base, vec3 blend, float opacity, int blendMode) {
                if (blendMode == 0)
                    return (blendNormal(base, blend) * opacity + base * (1.0 - opacity));
            }

            void main()
            {   
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                vec2 baseTextureCoordinate = vec2(1.0- textureCoordinate.x, textureCoordinate.y);
                vec4 fgColor = texture2D(bgImgTexture, baseTextureCoordinate);
                if (isPattenImage == 1) {
                     // 错位, 让两行之间上下两个bgImgTexture有 0.5 个 bgWidth 间隔差
                    float value = floor(textureCoordinate.y * inputHeight / bgHeight);
                    float offsetX = 0.0;
                    if(mod(value, 2.0) != 0.0) {
                        offsetX = bgWidth / 2.0 / inputWidth;
                    }
                    float x = mod((textureCoordinate.x - offsetX) * inputWidth, bgWidth)/bgWidth;
                    float y = mod(textureCoordinate.y * inputHeight, bgHeight)/bgHeight;
                    fgColor = texture2D(bgImgTexture, vec2(x, 1.0 - y));
                }else{
                   fgColor = texture2D(bgImgTexture, vec2(textureCoordinate.x, 1.0 - baseTextureCoordinate.y));
                }
                
                fgColor.a = fgColor.a * alpha;
                 
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
        """.trimIndent()


        /**
         * layerSucaiAlign turns a frame pixel into overlay UV for a box of bgWidth by bgHeight
         * (scale 1) centered on the frame center, with (0.5, 0.5) at that center. The shader then
         * replaces x with a tiled x in 0..1, so the overlay repeats across the full width, but y
         * still limits it to one band. For example, with inputHeight 1920 and bgHeight 300, y =
         * (v*1920 - 960)/300 + 0.5 stays within 0..1 only for rows 810 to 1110. The bounds check
         * leaves the frame color everywhere else, and the overlay is sampled with y flipped.
         */
        val sucaiAlignShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D bgImgTexture;
            uniform int upSideDown;
            uniform int type;
            uniform int isPattenImage;

            uniform float bgWidth;
            uniform float bgHeight;
            uniform float inputHeight;
            uniform float inputWidth;

            uniform float alpha;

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

            void main()
            {   
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                float width = inputWidth;
                float height = inputHeight;
                
                // 外居中对齐
                vec2 textSize = vec2(bgWidth, bgHeight);
                vec2 baseTexureSize = vec2(inputWidth, inputHeight);
                float centerX = 0.5;
                float centerY = 0.5;
                float textScale = 1.0;
                float rotation = 0.0;
                vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, centerY);
                float scale = textScale;
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);
                
                float x = mod(textureCoordinate.x * inputWidth, bgWidth)/bgWidth;
                realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, textSize, fullBlendAnchor, scale);
                realCoord.x = x;
                float realY = 1.0 - realCoord.y;
                
                if (realCoord.x < 0. || realCoord.x > 1. || realCoord.y < 0. || realCoord.y > 1.) {
                    gl_FragColor = baseColor;
                    return;
                }
                
                vec4 fgColor = texture2D(bgImgTexture, vec2(realCoord.x, realY));
                
                fgColor.a = fgColor.a * alpha;
                 
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
        """.trimIndent()

        /**
         * Uses the same centered mapping as sucaiAlignShader without tiling, then scales the UV to
         * overlay pixels, rotates it about the overlay's center by 3.1415/4.0 radians, and scales
         * it back. Because mat3 takes its vectors as columns, rotate computes (c*x + s*y, -s*x +
         * c*y) on the offset from the center. For example, on a 200 by 200 overlay, an offset of
         * (100, 0) becomes about (70.7, -70.7). This shader has no bounds check, so every pixel
         * samples bgImgTexture, even when the rotated coordinate falls outside 0..1.
         */
        val sucaiRotateShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D bgImgTexture;
            uniform int upSideDown;
            uniform int type;
            uniform int isPattenImage;

            uniform float bgWidth;
            uniform float bgHeight;
            uniform float inputHeight;
            uniform float inputWidth;

            uniform float alpha;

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

            void main()
            {   
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                float width = inputWidth;
                float height = inputHeight;
                
                // 外居中对齐
                vec2 textSize = vec2(bgWidth, bgHeight);
                vec2 baseTexureSize = vec2(inputWidth, inputHeight);
                float centerX = 0.5;
                float centerY = 0.5;
                float textScale = 1.0;
                float rotation = 0.0;
                vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, centerY);
                float scale = textScale;
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);
                
                
                realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, textSize, fullBlendAnchor, scale);
                
                realCoord = rotate(realCoord*textSize, textSize*vec2(0.5, 0.5), 3.1415/4.0)/textSize;
                
                float realY = 1.0 - realCoord.y;
                vec4 fgColor = texture2D(bgImgTexture, vec2(realCoord.x, realY));
                
                fgColor.a = fgColor.a * alpha;
                 
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
        """.trimIndent()

        /**
         * Mirrors sucaiAlignShader with the axes swapped. y is tiled as v*inputHeight mod bgHeight
         * over bgHeight, so the overlay repeats down the full height, while x comes from the
         * centered mapping and limits it to one column bgWidth wide. For example, with inputWidth
         * 1080 and bgWidth 200, x = (u*1080 - 540)/200 + 0.5 stays within 0..1 only for pixel
         * columns 440 to 640. Other columns fail the bounds check and keep the frame color, and
         * the flipped realY is used only for the sample.
         */
        val sucaiAlignVerticalShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D bgImgTexture;
            uniform int upSideDown;
            uniform int type;
            uniform int isPattenImage;

            uniform float bgWidth;
            uniform float bgHeight;
            uniform float inputHeight;
            uniform float inputWidth;

            uniform float alpha;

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

            void main()
            {   
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                float width = inputWidth;
                float height = inputHeight;
                
                // 外居中对齐
                vec2 textSize = vec2(bgWidth, bgHeight);
                vec2 baseTexureSize = vec2(inputWidth, inputHeight);
                float centerX = 0.5;
                float centerY = 0.5;
                float textScale = 1.0;
                float rotation = 0.0;
                vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, centerY);
                float scale = textScale;
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);
                
                float y = mod(textureCoordinate.y * inputHeight, bgHeight)/bgHeight;
                realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, textSize, fullBlendAnchor, scale);
                realCoord.y = y;
                float realY = 1.0 - realCoord.y;
                
                if (realCoord.x < 0. || realCoord.x > 1. || realCoord.y < 0. || realCoord.y > 1.) {
                    gl_FragColor = baseColor;
                    return;
                }
                
                vec4 fgColor = texture2D(bgImgTexture, vec2(realCoord.x, realY));
                
                fgColor.a = fgColor.a * alpha;
                 
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = baseColor.a;
                gl_FragColor = resultColor;
            }
        """.trimIndent()

    }
}
