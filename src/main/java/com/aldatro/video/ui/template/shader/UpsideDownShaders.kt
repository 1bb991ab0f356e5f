/*
 * Holds three small GLSL ES fragment shaders that copy a texture straight to the output. The first
 * copies newTexture with an optional vertical flip, the second copies newTexture always flipped,
 * and the third copies inputImageTexture unchanged.
 */
package com.aldatro.video.ui.template.shader

class UpsideDownShaders {
    companion object {
        /**
         * Inverts y only when isUpsideDownTexture is exactly 1; any other value samples newTexture
         * as is.
         */
        @JvmStatic val upsideDownSource =
            """
                precision mediump float;
                varying highp vec2 textureCoordinate;
                uniform sampler2D inputImageTexture;
                uniform sampler2D newTexture;
                uniform int isUpsideDownTexture;
                void main()
                {
                    vec2 textureCoordinate = textureCoordinate;
                    if(isUpsideDownTexture == 1){
                        textureCoordinate.y = 1.0 - textureCoordinate.y;
                    }
                    gl_FragColor = texture2D(newTexture, textureCoordinate);
                }
            """.trimIndent()

        /**
         * Always samples newTexture with y replaced by 1 − y.
         */
        @JvmStatic val transSource =
            """
                precision mediump float;
                varying highp vec2 textureCoordinate;
                uniform sampler2D inputImageTexture;
                uniform sampler2D newTexture;
                uniform sampler2D transTexture;
                void main()
                {
                    vec2 textureCoordinate = textureCoordinate;
                    textureCoordinate.y = 1.0 - textureCoordinate.y;
                    gl_FragColor = texture2D(newTexture, textureCoordinate);
                }
            """.trimIndent()

        val passthroughSource =
            """
                precision mediump float;
                varying highp vec2 textureCoordinate;
                uniform sampler2D inputImageTexture;
                uniform sampler2D newTexture;
                void main()
                {
                    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
                }
            """.trimIndent()

    }

}
