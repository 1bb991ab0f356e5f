/*
 * Keeps two GLSL ES fragment shaders for rendered lyric text as Kotlin strings. One scrolls the
 * text upward and fades it near the top and bottom edges. The other colours it progressively from
 * left to right in karaoke style. Both turn the time and duration uniforms into a progress
 * fraction, and callers reach the sources only through the two getters.
 */
package com.aldatro.video.ui.edit.handler.lyrics.karaoke

class ShaderSources {
    companion object {
        /**
         * Fade shader: progress is time/duration clamped to 0..1, and the sample point is moved
         * down the texture by progress*percentY, so the text shifts by up to percentY over the
         * duration. Within percentY of either edge the whole RGBA value is scaled linearly towards
         * zero. With percentY 0.2, a pixel at uv.y 0.1 keeps half its colour and alpha, and one at
         * 0.95 keeps a quarter.
         */
        private var fadeShader =
            """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D shader;
            uniform float inputHeight;
            uniform float inputWidth;
            uniform float textHeight;
            uniform float textWidth;
            uniform float percentY;
            uniform highp float time;
            uniform highp float duration;
            
            void main() {
                vec2 uv0 = textureCoordinate;
                float progress = time/duration;
                if(progress > 1.){
                    progress = 1.;
                }
                if(progress < 0.){
                    progress = 0.;
                }
                float y = progress * percentY;
                vec4 mainColor = texture2D(inputImageTexture, uv0 + vec2(0.0, -y));
                float a = 1.;
//                if(y < percentY){
//                    a = progress * percentY;
//                }
//                if(y > (1. - percentY)){
//                    a = 1. - progress * percentY;
//                }
//                mainColor.a *= a;
                if (uv0.y < percentY) {
                    mainColor = mainColor * uv0.y/percentY;
                } else if (uv0.y > (1. - percentY)) {
                    mainColor = mainColor * abs(uv0.y-1.0)/percentY;
                }
                gl_FragColor = mainColor;
            } 
        """
        /**
         * Karaoke shader: time/duration is not clamped and is mapped into
         * offsetLeft..1-offsetRight; offsets of 0.1 and 0.1 with half the time elapsed give x 0.5.
         * Rows at or below 1-maxHeight become fully transparent. Rows at or above 1-offsetTop are
         * tinted whole with karaokeColor unless reverse is non-zero. Rows below
         * 1-offsetTop-percentY stay unchanged. In the band between, pixels with x at or left of
         * progress take karaokeColor, mixed in by the pixel's own alpha, which is kept.
         */
        private var karaokeShader =
            """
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
            uniform float offsetLeft;
            uniform float offsetRight;
            uniform float offsetTop;
            uniform float maxHeight;
            uniform int reverse;
            uniform float percentY;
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
                progress = offsetLeft+(1.-offsetLeft-offsetRight)*progress;
                vec4 mainColor = texture2D(inputImageTexture, uv0);
                if(uv0.y <= (1. - maxHeight)){
                    gl_FragColor = vec4(0.);
                    return;
                }
                if(uv0.y >= (1. - offsetTop)){
                    vec4 maskColor = (reverse == 0)?vec4(karaokeColor, 1.0):mainColor;
                    gl_FragColor = vec4(blendNormal(mainColor.rgb, maskColor.rgb, mainColor.a), mainColor.a);
                    return;
                }
                if(uv0.y < (1. - offsetTop - percentY)){
                    gl_FragColor = mainColor;
                    return;
                }
                vec4 maskColor = uv0.x > progress ? mainColor : vec4(karaokeColor, 1.0);
                gl_FragColor = vec4(blendNormal(mainColor.rgb, maskColor.rgb, mainColor.a), mainColor.a);
            }
        """
        /**
         * Returns the karaoke highlight shader source unchanged.
         */
        val karaokeFragmentShader: String
            get() = karaokeShader
        /**
         * Returns the scrolling edge-fade shader source unchanged.
         */
        val fadeFragmentShader: String
            get() = fadeShader
    }
}
