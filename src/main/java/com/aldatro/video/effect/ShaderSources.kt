/*
 * Holds GLSL ES fragment shaders as Kotlin raw strings and returns each one from a getter on the
 * companion object, so callers read them without making an instance. Each shader reads the frame
 * from inputImageTexture at textureCoordinate and writes gl_FragColor. Timed shaders compute
 * progress as time divided by duration, so the caller must set both uniforms before each draw,
 * with duration nonzero. The gesture shaders draw gestureTexture over the frame, placed by
 * position uniforms given in normalized coordinates. Some declared uniforms are never read by a
 * shader's main; a GLSL compiler drops those, and a glGetUniformLocation lookup then returns -1.
 */
package com.aldatro.video.effect

/**
 * All members live in the companion object, so an instance holds no state. The properties are
 * private, so outside code reaches each program only through its getter.
 */
class ShaderSources {
    companion object {
        /**
         * Zoom blur. Each fragment takes 26 samples (t runs from 0 to 25 inclusive) along the line
         * from uv toward the centre (0.5, 0.5). Each sample is weighted by 4·p·(1−p), which peaks
         * at p = 0.5 and falls to 0 at the ends, and the sum is divided by the total weight. main
         * passes 1 − time/duration, so blurStep = 0.25·(1 − time/duration) shrinks from 0.25 to 0,
         * where every sample lands on uv. random gets constant arguments, so offset is one value
         * in [0,1) shared by all fragments.
         */
        private var zoomBlurSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
            
            float random(vec3 scale, float seed) {
                /* use the fragment position for randomness */
                return fract(sin(dot(scale.xy ,vec2(12.9898,78.233))) * 43758.5453);
            }
            
            vec4 zoomBlur(sampler2D inputTexture, float progress, vec2 uv0) {
                float ratio = inputWidth / inputHeight;
                vec2 uv = (vec4((uv0.x * 2.0 - 1.0) * ratio, uv0.y * 2.0 - 1.0, 0.0, 1.0)).xy;
            
                uv.x = (uv.x / ratio + 1.0) / 2.0;
                uv.y = (uv.y + 1.0) / 2.0;
            
                // vec2 uvT = vec2(1.0 - abs(abs(uv.x) - 1.0), 1.0 - abs(abs(uv.y) - 1.0));
            
                vec4 color = vec4(0.0);
                float total = 0.0;
                vec2 toCenter = vec2(0.5, 0.5) - uv;
            
                int num = 25;
                /* randomize the lookup values to hide the fixed number of samples */
                float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0);
                float blurStep = 0.25 * progress;
            
                for (int t = 0; t <= num; t++) {
                    float percent = (float(t) + offset) / float(num);
                    float weight = 4.0 * (percent - percent * percent);
            
                    vec2 curUV = uv + toCenter * percent * blurStep;
                    vec2 uvT = vec2(1.0 - abs(abs(curUV.x) - 1.0), 1.0 - abs(abs(curUV.y) - 1.0));
                    color += texture2D(inputTexture, uvT) * weight;
                    total += weight;
                }
                // gl_FragColor = vec4(color / total, 1.0);
                vec4 resultColor = color / total * step(uv.x, 2.0) * step(uv.y, 2.0) * step(-1.0, uv.x) * step(-1.0, uv.y);
                return resultColor;
            }
           
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
                gl_FragColor = zoomBlur(inputImageTexture, 1.0-progress, uv0);
            }
        """

        /**
         * Centre split. cur_progress = progress/2 opens a band [0.5 − cur_progress, 0.5 +
         * cur_progress] around the centre column. Inside the band the frame is drawn as is. Left
         * or right of it, each row repeats the texel at the band's nearest edge in that row.
         * Example: at progress 0.5 the band is [0.25, 0.75], and a fragment at x = 0.1 shows the
         * texel at x = 0.25. At progress 0 every column shows the centre column, and at progress 1
         * the full frame shows.
         */
        private var centerSplitSource: String = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
            
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
                vec4 curColor = texture2D(inputImageTexture, uv0);
                float cur_progress = progress*0.5;
                vec4 resultColor = curColor;
                if(uv0.x<0.5-cur_progress)
                {
                    vec4 edgeColor = texture2D(inputImageTexture, vec2(0.5-cur_progress,uv0.y));
                    resultColor = edgeColor;
                } else if(uv0.x>0.5+cur_progress) {
                    vec4 edgeColor = texture2D(inputImageTexture, vec2(0.5+cur_progress,uv0.y));
                    resultColor = edgeColor;
                }
                gl_FragColor = resultColor;
            }
        """

        /**
         * Edge fade on y only. All four channels are multiplied by a ramp: it rises linearly from
         * 0 at y = 0 to 1 at y = 0.2, stays 1 up to y = 0.8, then falls to 0 at y = 1. Example: y
         * = 0.1 gives 0.1/0.2 = 0.5, and y = 0.9 gives |0.9 − 1|/0.2 = 0.5. The output depends
         * only on y and the sampled texel, not on time.
         */
        private var edgeFadeSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
            
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
                
                float width = textWidth;
                float height = textHeight;
            
                vec4 color =  texture2D(inputImageTexture, uv0);
                if (uv0.y < 0.2) {
                    color = color * uv0.y/0.2;
                } else if (uv0.y > 0.8) {
                    color = color * abs(uv0.y-1.0)/0.2;
                }
                
                gl_FragColor = color;
            }            
        """

        /**
         * Gesture overlay. gestureTexture is handled as a 600×980 image and scaled so its height
         * equals inputHeight, with scale = inputHeight/980. Its centre sits half the scaled width
         * right of gestureX, less 46 scaled pixels, with the same rule on y using 70. Example: for
         * a 1080×1960 input, scale is 2 and centerX = 600/1080 + gestureX − 92/1080.
         * layerSucaiAlign maps each pixel to overlay UV so the anchor lands at 0.5. rotation is 0,
         * so rotate returns its input. The V coordinate is flipped before sampling.
         */
        private var gestureOverlaySource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform highp sampler2D gestureTexture;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform float gestureX;
            uniform float gestureY;
            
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
                vec2 uv0 = textureCoordinate;
            
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                vec4 resultColor = baseColor;
                float width = inputWidth;
                float height = inputHeight;
                
                // 外居中对齐
                vec2 gestureSize = vec2(600.0, 980.0);
                float scale = height/gestureSize.y;
                vec2 baseTexureSize = vec2(inputWidth, inputHeight);
                float centerX = (gestureSize.x * scale/2.) / width + gestureX - 46.0 * scale/width;
                float centerY = (gestureSize.y * scale/2.) / height + gestureY - 70.0 * scale/height;
                vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, 1.0 - centerY);
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);
                
                float rotationCenterOffsetX = 0.0;
                float rotationCenterOffsetY = 0.0;
                float rotation = 0.0;
                
                realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, gestureSize, fullBlendAnchor, scale);
                realCoord = rotate(realCoord*gestureSize, gestureSize*vec2(0.5 + rotationCenterOffsetX, 0.5 + rotationCenterOffsetY), rotation)/gestureSize;
                float realY = 1.0 - realCoord.y;
                if (realCoord.x < 0. || realCoord.x > 1. || realCoord.y < 0. || realCoord.y > 1.) {
                    gl_FragColor = baseColor;
                    return;
                }
                
                vec4 fgColor = texture2D(gestureTexture, vec2(realCoord.x, realY));
                if (fgColor.a <= 0.0) {
                    gl_FragColor = baseColor;
                    return;
                }
                vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);
                resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;
                resultColor.a = max(baseColor.a, fgColor.a);
                gl_FragColor = resultColor;
            }            
        """

        /**
         * Gesture overlay in a rectangle. The left edge is gestureX and the width is
         * gestureWidth·(textHeight/gestureHeight)/inputWidth. The top is 1 − gestureY and the
         * height is lineHeight·textHeight/inputHeight. Example: textHeight 60, gestureHeight 120,
         * gestureWidth 200 and inputWidth 1000 give a width of 100/1000 = 0.1. Inside the
         * rectangle the position is rescaled to 0..1 UV for gestureTexture. mix weights the
         * gesture by 1 − gestureAlpha, so gestureAlpha 0 shows only the gesture and 1 shows only
         * the frame.
         */
        private var gestureAlphaOverlaySource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform highp sampler2D gestureTexture;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform float gestureX;
            uniform float gestureY;
            uniform float gestureWidth;
            uniform float gestureHeight;
            uniform float lineHeight;
            uniform float gestureAlpha;
            
            void main() {
                vec2 uv0 = textureCoordinate;
                vec4 bgColor = texture2D(inputImageTexture, uv0);
            
                // 计算gestureTexture的位置和缩放
                float gestureScale = textHeight / gestureHeight;
                float scaledGestureWidth = gestureWidth * gestureScale;
                float gestureLeft = gestureX;
                float gestureRight = gestureX + (scaledGestureWidth / inputWidth);
            
                // 计算垂直方向上的偏移和gestureTexture绘制区域
                float gestureTop = 1. - gestureY;
                float gestureBottom = gestureTop + (lineHeight * textHeight / inputHeight);
            
                // 检查当前片段是否在gestureTexture内
                if (uv0.x >= gestureLeft && uv0.x <= gestureRight && uv0.y >= gestureTop && uv0.y <= gestureBottom) {
                    // 计算gestureTexture的UV坐标
                    float gestureU = (uv0.x - gestureLeft) / (gestureRight - gestureLeft);
                    float gestureV = (uv0.y - gestureTop) / (gestureBottom - gestureTop);
                    vec4 gestureColor = texture2D(gestureTexture, vec2(gestureU, gestureV));
            
                    // 将gestureTexture的颜色叠加在背景颜色上
                    gl_FragColor = mix(bgColor, gestureColor, 1. - gestureAlpha); // 使用alpha混合
                } else {
                    gl_FragColor = bgColor;
                }
            }            
        """

        /**
         * Same rectangle test as gestureAlphaOverlaySource, except the width is
         * lineWidth·textWidth/inputWidth. mix with weight 1.0 returns gestureColor exactly, so
         * inside the rectangle the gesture texel, including its alpha, replaces the frame. Outside
         * the rectangle the frame passes through unchanged.
         */
        private var gestureTextAlphaSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform highp sampler2D gestureTexture;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform float gestureX;
            uniform float gestureY;
            uniform float gestureWidth;
            uniform float gestureHeight;
            uniform float lineHeight;
            uniform float lineWidth;
            uniform float textAlpha;
            
            void main() {
                vec2 uv0 = textureCoordinate;
                vec4 bgColor = texture2D(inputImageTexture, uv0);
                // 计算gestureTexture的位置和缩放
                float gestureScale = textHeight / gestureHeight;
                float scaledGestureWidth = gestureWidth * gestureScale;
                float gestureLeft = gestureX;
                float gestureRight = gestureX + (lineWidth * textWidth / inputWidth);
            
                // 计算垂直方向上的偏移和gestureTexture绘制区域
                float gestureTop = 1. - gestureY;
                float gestureBottom = gestureTop + (lineHeight * textHeight / inputHeight);
            
                // 检查当前片段是否在gestureTexture内
                if (uv0.x >= gestureLeft && uv0.x <= gestureRight && uv0.y >= gestureTop && uv0.y <= gestureBottom) {
                    // 计算gestureTexture的UV坐标
                    float gestureU = (uv0.x - gestureLeft) / (gestureRight - gestureLeft);
                    float gestureV = (uv0.y - gestureTop) / (gestureBottom - gestureTop);
                    vec4 gestureColor = texture2D(gestureTexture, vec2(gestureU, gestureV));
            
                    // 将gestureTexture的颜色叠加在背景颜色上
                    gl_FragColor = mix(vec4(bgColor.r, bgColor.g, bgColor.b, textAlpha), gestureColor, 1.); // 使用alpha混合
                } else {
                    gl_FragColor = bgColor;
                }
            }            
        """

        /**
         * Noise dissolve. The red channel of the texture bound to the sampler named shader sets
         * when each pixel appears. The pixel fades in as progress crosses a window from n − 0.1 to
         * n + 0.1, clamped to [0,1], and smoothstep scales all four channels. Example: with n =
         * 0.5 the pixel is 0 until progress 0.4, 0.5 at 0.5, and full from 0.6. With n = 0.05 the
         * window clamps to [0, 0.15]. Pixels with low noise values appear first.
         */
        private var noiseDissolveSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
            
            float quadraticEaseOut(float p) {
                return -(p * (p - 2.0));
            }
            
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
            
                float _lowwer = -0.1;
                float _upper = 0.1;
            
                vec4 noiseColor = texture2D(shader, uv0);
                vec4 mainColor = texture2D(inputImageTexture, uv0);
                vec4 fragColor = mainColor * smoothstep(clamp(noiseColor.r+_lowwer,0.0,1.0),clamp(noiseColor.r+_upper,0.0,1.0), progress);
            
                gl_FragColor = fragColor;
            }
        """

        /**
         * Horizontal wipe. Alpha is zeroed where x > progress, and RGB is left as is, so the
         * visible effect depends on the caller's blending. Example: at progress 0.3 only x ≤ 0.3
         * keeps its alpha.
         */
        private var horizontalWipeSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
           
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
            
                vec4 mainColor = texture2D(inputImageTexture, uv0);
                mainColor.a *= uv0.x > progress ? 0.0 : 1.0; 
                gl_FragColor = mainColor;
            }
        """

        /**
         * Erase wipe from the centre outward. x is remapped to [−1,1] and r = |x| − 1.4·progress.
         * a = 1 − smoothstep(−0.4, 0, r) is 1 where |x| ≤ 1.4·progress − 0.4 and 0 where |x| ≥
         * 1.4·progress, and it scales all channels. At progress 0, r ≥ 0 everywhere, so the frame
         * is hidden. At progress 1 the soft edge of width 0.4 ends at |x| = 1.0, so the whole
         * frame is visible.
         */
        private var eraseWipeSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
           
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
            
                float width = inputWidth;
                float height = inputHeight;
            
                vec4 color = texture2D(inputImageTexture, uv0);
                vec2 uv = uv0 * 2.0 - vec2(1.0);
            
                vec2 eraseUV = vec2(progress*1.4, 0.0);
                float r = abs(uv.x) - eraseUV.x;
                float a = 1.0 - smoothstep(-0.4, 0.0, r);
                color *= a;
                gl_FragColor = color;
            }
        """

        /**
         * Vertical wipe. progress counts down as 1 − time/duration, and alpha is zeroed where y <
         * progress. The visible region therefore grows from y = 1 toward y = 0. Example: at
         * time/duration 0.25, only y ≥ 0.75 keeps its alpha.
         */
        private var verticalWipeSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
           
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = 1.0 - time/duration;
            
                vec4 mainColor = texture2D(inputImageTexture, uv0);
                mainColor.a *= uv0.y < progress ? 0.0 : 1.0; 
                gl_FragColor = mainColor;
            }
        """

        /**
         * Scroll. Each fragment samples at y + (1 − time/duration). At time 0 it reads y in [1,2],
         * where the texture's wrap mode decides the colour. The offset reaches 0 at time =
         * duration, when the frame lines up. Example: halfway through, a fragment at y 0.2 reads y
         * 0.7.
         */
        private var scrollUpSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
           
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = 1.0 - time/duration;
            
                vec4 mainColor = texture2D(inputImageTexture, uv0 + vec2(0.0, progress));
                gl_FragColor = mainColor;
            }
        """

        /**
         * Replaces RGB with karaokeColor where x ≤ progress and keeps the source alpha, so
         * transparent pixels stay transparent. The three-argument blendNormal returns
         * blend·opacity + base·(1 - opacity).
         */
        private var karaokeFillSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
            uniform vec3 karaokeColor;
            
            vec3 blendNormal(vec3 base, vec3 blend) {
                return blend;
            }

            vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + base * (1.0 - opacity));
            }
           
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
            
                vec4 mainColor = texture2D(inputImageTexture, uv0);
                vec4 maskColor = uv0.x > progress ? mainColor : vec4(karaokeColor, 1.0);
                gl_FragColor = vec4(blendNormal(mainColor.rgb, maskColor.rgb, mainColor.a), mainColor.a);
            }
        """

        /**
         * Sine wave. The sample's y is shifted by altitude·sin(1.5π·x − 2π·loopProgress), so
         * altitude is in texture units: 0.02 moves rows by up to 2% of the height. 1.5π across x ∈
         * [0,1] spans three quarters of a period. As loopProgress goes from 0 to 1, the wave moves
         * one full period toward +x, so values 0 and 1 look the same. The output depends on
         * loopProgress and altitude, not on time or duration.
         */
        private var sineWaveSource = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform highp float time;
            uniform highp float duration;
            uniform highp float loopProgress;
            uniform highp float altitude;
            
            vec3 blendNormal(vec3 base, vec3 blend) {
                return blend;
            }

            vec3 blendNormal(vec3 base, vec3 blend, float opacity) {
                return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));
            }
           
            void main() {
                vec2 uv0 = textureCoordinate;
            
                float f = 1.5;  //频率
                float pi = 3.14159265359;
                vec2 uv;
                uv = vec2(uv0.x, uv0.y + altitude * sin(f * pi * uv0.x - 2.0 * pi * loopProgress));
                gl_FragColor = texture2D(inputImageTexture, uv);
            }
        """

        /**
         * Returns the zoom-blur program. The caller sets time and duration, and the program also
         * reads inputWidth and inputHeight.
         */
        fun getZoomBlurSource(): String {
            return zoomBlurSource
        }

        /**
         * Returns the noise-dissolve program. A noise texture must be bound to the sampler named
         * shader, along with time and duration.
         */
        fun getNoiseDissolveSource(): String {
            return noiseDissolveSource
        }

        /**
         * Returns the vertical-wipe program, which is driven by time and duration.
         */
        fun getVerticalWipeSource(): String {
            return verticalWipeSource
        }

        /**
         * Returns the centre-split program, which is driven by time and duration.
         */
        fun getCenterSplitSource(): String {
            return centerSplitSource
        }

        /**
         * Returns the erase-wipe program, which is driven by time and duration.
         */
        fun getEraseWipeSource(): String {
            return eraseWipeSource
        }

        /**
         * Returns the gesture-overlay program. It needs gestureTexture, gestureX, gestureY,
         * inputWidth and inputHeight.
         */
        fun getGestureOverlaySource(): String {
            return gestureOverlaySource
        }

        /**
         * Returns the karaoke-fill program. It needs karaokeColor as RGB in [0,1], plus time and
         * duration.
         */
        fun getKaraokeFillSource(): String {
            return karaokeFillSource
        }

        /**
         * Returns the edge-fade program, which needs only the frame texture.
         */
        fun getEdgeFadeSource(): String {
            return edgeFadeSource
        }

        /**
         * Returns the horizontal-wipe program, which is driven by time and duration.
         */
        fun getHorizontalWipeSource(): String {
            return horizontalWipeSource
        }

        /**
         * Returns the rectangle gesture-overlay program. It needs the gesture and text size
         * uniforms, lineHeight and gestureAlpha.
         */
        fun getGestureAlphaOverlaySource(): String {
            return gestureAlphaOverlaySource
        }

        /**
         * Returns the text-sized gesture program. It needs lineWidth, lineHeight, textWidth and
         * textHeight to size the rectangle.
         */
        fun getGestureTextAlphaSource(): String {
            return gestureTextAlphaSource
        }

        /**
         * Returns the scroll program, which is driven by time and duration.
         */
        fun getScrollUpSource(): String {
            return scrollUpSource
        }

        /**
         * Returns the sine-wave program, which is driven by loopProgress and altitude.
         */
        fun getSineWaveSource(): String {
            return sineWaveSource
        }
    }

}
