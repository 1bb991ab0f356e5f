/*
 * Holds three GLSL ES fragment shaders that apply an effect only inside a rectangle and pass the
 * input through everywhere else. Each one reads uniforms x, y, width and height in normalised
 * texture coordinates, with inclusive edges. It first computes the effect colour, then replaces it
 * with the plain input sample when the fragment lies left of x, right of x + width, below y or
 * above y + height. The strings are not passed through trimIndent, so they keep their indentation,
 * which GLSL treats as whitespace.
 */
package com.aldatro.video.ui.template.shader

class MosaicShaders {
    companion object {
        /**
         * Inside the rectangle the colour comes from a separate blurTexture that the caller must
         * bind. For example, x = 0.25 with width = 0.5 takes columns 0.25 to 0.75 from the blurred
         * texture.
         */
        @JvmStatic var blurSource = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D blurTexture;
            uniform float inputWidth;
            uniform float inputHeight;
            
            uniform float x;
            uniform float y;
            uniform float width;
            uniform float height;
   
            void main() 
            {
                vec4 resultColor = texture2D(blurTexture, textureCoordinate);
                if (textureCoordinate.x < x || textureCoordinate.x > x + width) {
                    resultColor = texture2D(inputImageTexture, textureCoordinate);
                } else if (textureCoordinate.y < y || textureCoordinate.y > y + height) {
                    resultColor = texture2D(inputImageTexture, textureCoordinate);
                }
                gl_FragColor = resultColor;
            }

         """

        /**
         * Builds cells that are 2/factor wide on each axis, so factor must be nonzero. Each cell
         * is split by both diagonals into four triangles, and each triangle samples a corner, an
         * edge midpoint or the centre of the cell. For factor 20, cells are 0.1 wide: fragment
         * (0.37, 0.52) has cell origin (0.3, 0.5) and local (0.7, 0.2). Because 0.7 + 0.2 < 1 and
         * 0.2 < 0.7, it samples (0.3, 0.5). Fragment (0.38, 0.57) has local (0.8, 0.7), which sums
         * past 1, so it samples (0.35, 0.5).
         */
        @JvmStatic var tilePixelateSource = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float factor;
            
            uniform float x;
            uniform float y;
            uniform float width;
            uniform float height;
            
            vec4 pixelate_square()
            {
                vec2 tile_num = vec2(factor/2.0, factor/2.0);
                vec2 uv = textureCoordinate;
                vec2 uv2 = floor(uv*tile_num)/tile_num;
                uv -= uv2;
                uv *= tile_num;
                return texture2D( inputImageTexture, uv2 + vec2(step(1.0-uv.y,uv.x)/(2.0*tile_num.x),                                     
                                                                step(uv.x,uv.y)/(2.0*tile_num.y)));
            }
            
            void main() 
            {
                vec4 resultColor = pixelate_square();
                if (textureCoordinate.x < x || textureCoordinate.x > x + width) {
                    resultColor = texture2D(inputImageTexture, textureCoordinate);
                } else if (textureCoordinate.y < y || textureCoordinate.y > y + height) {
                    resultColor = texture2D(inputImageTexture, textureCoordinate);
                }
                gl_FragColor = resultColor;
            }

         """


        /**
         * Makes square cells with factor cells across the shorter side, and centres the grid on
         * the longer side by shifting by half the leftover pixels. For a 1080x1920 input with
         * factor 10, cells are 108 px, 1920/108 ≈ 17.78 rows fit, and 1920 − 17×108 = 84 px are
         * left over, so p.y shifts by 42/1920. Each coordinate then snaps to its cell centre: x =
         * 0.37 becomes floor(3.7)/10 + 0.05 = 0.35.
         */
        @JvmStatic var gridPixelateSource = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float factor;
            
            uniform float x;
            uniform float y;
            uniform float width;
            uniform float height;
            
            vec4 pixelate_square()
            {
                vec2 p = textureCoordinate;
                float baseTexWidth = inputWidth;
                float baseTexHeight = inputHeight;
                float grid_num = factor;
                if(baseTexWidth<baseTexHeight)
                {
                    float grid_side = float(baseTexWidth)/grid_num;   
                    float grid_num_vertical = float(baseTexHeight)/grid_side;
                    float y_offset = float(baseTexHeight)-floor(grid_num_vertical)*grid_side;
                    p.y -= y_offset*0.5/float(baseTexHeight);
                    p.x = floor(p.x*grid_num)/grid_num+0.5/grid_num;
                    p.y = floor(p.y*grid_num_vertical)/grid_num_vertical+0.5/grid_num_vertical;
                }
                else
                {
                    float grid_side = float(baseTexHeight)/grid_num;   
                    float grid_num_horizonal = float(baseTexWidth)/grid_side;
                    float x_offset = float(baseTexWidth)-floor(grid_num_horizonal)*grid_side;
                    p.x -= x_offset*0.5/float(baseTexWidth);
                    p.x = floor(p.x*grid_num_horizonal)/grid_num_horizonal+0.5/grid_num_horizonal;
                    p.y = floor(p.y*grid_num)/grid_num+0.5/grid_num;
                }
                vec4 resultColor = texture2D(inputImageTexture, p);
                return resultColor;
            }
            
            void main() 
            {
                vec4 resultColor = pixelate_square();
                if (textureCoordinate.x < x || textureCoordinate.x > x + width) {
                    resultColor = texture2D(inputImageTexture, textureCoordinate);
                } else if (textureCoordinate.y < y || textureCoordinate.y > y + height) {
                    resultColor = texture2D(inputImageTexture, textureCoordinate);
                }
                gl_FragColor = resultColor;
            }

         """

    }
}
