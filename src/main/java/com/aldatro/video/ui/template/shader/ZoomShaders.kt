/*
 * Holds GLSL ES fragment shaders that resample inputImageTexture to scale or crop it. Each
 * computes a new sampling coordinate from the fragment coordinate and a few float uniforms, then
 * reads the input there. scaleFillSource shrinks the frame into a centred rectangle,
 * frameFillSource zooms the frame to cover a frame size, and zoomSource zooms about the centre and
 * then remaps into a sub-rectangle. The first two are private to the companion, and only
 * zoomSource is exposed as a static.
 */
package com.aldatro.video.ui.template.shader

class ZoomShaders {
    companion object {
        /**
         * The image is drawn into a centred rectangle that is scaleX by scaleY of the output, and
         * outside it the colour is transparent black. Inside, the new coordinate equals (t −
         * start)/scale: with scaleX 0.5 the rectangle spans 0.25 to 0.75, and t = 0.25 samples 0
         * while t = 0.75 samples 1.
         */
        private var scaleFillSource =
            """
            precision mediump float;
            uniform sampler2D inputImageTexture;
            varying highp vec2 textureCoordinate;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float scaleX;
            uniform float scaleY;
            
            void main()
            {
                vec2 newTextureCoordinate = textureCoordinate;
//                newTextureCoordinate.x = textureCoordinate.x * scaleX + (textureCoordinate.x * scaleX / 2. - textureCoordinate.x/2.);
//                newTextureCoordinate.y = textureCoordinate.y * scaleY + (textureCoordinate.y * scaleY / 2. - textureCoordinate.y/2.);
//                if(newTextureCoordinate.x > 1. || newTextureCoordinate.x < 0. || newTextureCoordinate.y > 1. || newTextureCoordinate.y < 0.){
//                  gl_FragColor = vec4(1., 0., 0., 1.);
//                }else{
//                  vec4 baseColor = texture2D(inputImageTexture, newTextureCoordinate);               
//                  gl_FragColor = baseColor;
//                }
                float startX = 0.5 - scaleX / 2.;
                float startY = 0.5 - scaleY / 2.;
                float endX = startX + scaleX;
                float endY = startY + scaleY;
                if(textureCoordinate.x >= startX && textureCoordinate.x <= endX && textureCoordinate.y >= startY && textureCoordinate.y <= endY){
                     newTextureCoordinate.x = textureCoordinate.x / scaleX + (0.5 - 1. / scaleX / 2.);
                     newTextureCoordinate.y = textureCoordinate.y / scaleY + (0.5 - 1. / scaleY / 2.);
                     gl_FragColor = texture2D(inputImageTexture, newTextureCoordinate);
                }else{
                     gl_FragColor = vec4(0., 0., 0., 0.);
                }
            }""".trimIndent()

        /**
         * scale is the larger ratio of frame size to input size, and zoom maps uv to 0.5 + (uv −
         * 0.5)/scale, with a zero scale replaced by 0.001 to avoid dividing by zero. For example,
         * a 1080x1920 frame with a 1080x1080 input gives scale ≈ 1.778, so u runs over only 0.219
         * to 0.781 of the input.
         */
        private var frameFillSource =
            """
            precision mediump float;
            uniform sampler2D inputImageTexture;
            varying highp vec2 textureCoordinate;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform highp float frameHeight;
            uniform highp float frameWidth;
            
            vec2 zoom(vec2 uv, float amount) {
                float factor = amount;
                if (factor == 0.) {
                    factor = 0.001;
                }
                return 0.5 + ((uv - 0.5) / factor);
            }
            
            void main()
            {
                float s1 = frameWidth/inputWidth;
                float s2 = frameHeight/inputHeight;
                float scale = max(s1, s2);
                    
                vec2 textureCoordinate = zoom(textureCoordinate, scale);
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);               
                gl_FragColor = baseColor;
            }""".trimIndent()

        /**
         * Zooms about the centre by scale, then maps the result into the rectangle at (x, y) of
         * size width × height. For example, scale 2 with x = 0.5 and width = 0.5 maps u = 0
         * through 0.25 to 0.625, and u = 1 through 0.75 to 0.875.
         */
        @JvmStatic var zoomSource =
            """
            precision mediump float;
            uniform sampler2D inputImageTexture;
            varying highp vec2 textureCoordinate;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float x;
            uniform float y;
            uniform float width;
            uniform float height;
            uniform float scale;
            
            vec2 zoom(vec2 uv, float amount) {
                float factor = amount;
                if (factor == 0.) {
                    factor = 0.001;
                }
                return 0.5 + ((uv - 0.5) / factor);
            }
            
            void main()
            {
                vec2 textureCoordinate = zoom(textureCoordinate, scale);
                textureCoordinate.x = textureCoordinate.x * width + x;
                textureCoordinate.y = textureCoordinate.y * height + y;
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);               
                gl_FragColor = baseColor;
            }""".trimIndent()

    }
}
