/*
 * Holds a GLSL ES fragment shader, as a string, that draws lookupTexture with its y axis inverted
 * and then mirrors x when flipX is 1 and y when flipY is 1.
 */
package com.aldatro.video.ui.template.shader

class FlipShader {

    companion object {
        /**
         * Because y is inverted first, flipY set to 1 cancels that inversion: coordinate (0.2,
         * 0.3) samples (0.2, 0.7) with neither flag set and (0.8, 0.3) with both set.
         */
        @JvmStatic val source =
            """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D lookupTexture;
            uniform int flipX;
            uniform int flipY;
            
            void main()
            {
                vec2 textureCoordinate = textureCoordinate;
                textureCoordinate.y = 1.0-textureCoordinate.y;
                
                vec2 uv = textureCoordinate;
                if(flipX == 1){
                    uv.x = 1.- uv.x;
                }
                if(flipY == 1){
                    uv.y = 1.- uv.y;
                }
                
                gl_FragColor = texture2D(lookupTexture, uv);
            }
            """.trimIndent()

    }

}
