/*
 * GLSL fragment shader sources for image edits: a colour-key mask, text layer output and
 * compositing, vertical or per-axis flips, a pass-through copy, and adjustShader, which applies
 * sharpening, brightness, contrast, saturation, hue, exposure and colour balance in one pass. Each
 * source is a standalone string, and the private ones can only be reached from inside this class.
 */
package com.aldatro.video.ui.edit.imagefix

class ImageShaders {

    /**
     * Each source reads the textureCoordinate varying and samples inputImageTexture, so it must be
     * linked with a vertex shader that declares and writes a textureCoordinate varying of matching
     * type.
     */
    companion object {

        /**
         * maskShader: a texel with alpha, green and blue all above 0.5 becomes fully transparent,
         * and every other texel becomes the bg_r, bg_g, bg_b, bg_a colour. Red is not tested, so
         * cyan (0, 1, 1, 1) is cut out like white, while (1, 0.4, 1, 1) takes the background.
         */
        val maskShader = """
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float inputWidth;
uniform float inputHeight;
uniform float intensity;
uniform float bg_a;
uniform float bg_r;
uniform float bg_g;
uniform float bg_b;

void main(){
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    if(color.a > 0.5 && color.g > 0.5 && color.b >0.5){
        gl_FragColor = vec4(0.);
    }else{
        gl_FragColor = vec4(bg_r, bg_g, bg_b, bg_a);;
    }
}

""".trimIndent()

        /**
         * textShader: outputs the textTexture texel at the vertically mirrored coordinate, so the
         * result does not depend on inputImageTexture; e.g. output row 0.2 shows text row 0.8.
         */
        private val textShader = """
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D textTexture;
uniform float inputWidth;
uniform float inputHeight;
uniform float textWidth;
uniform float textHeight;

void main(){
    vec2 realCoord = vec2(textureCoordinate.x, 1. - textureCoordinate.y) ;
    gl_FragColor = texture2D(textTexture, realCoord);
}

""".trimIndent()

        /**
         * textBlendShader: samples textTexture unflipped. Only exactly opaque white texels (all
         * four channels 1.0) let the base image through, and any other texel replaces it, so (1,
         * 1, 1, 0.99) or a fully transparent texel overwrites the base. trimIndent removes no
         * indent here because the inner comment line starts at column 0, and GLSL ignores the
         * leftover whitespace.
         */
        private val textBlendShader = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D textTexture;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float textWidth;
            uniform float textHeight;
            
            void main(){
                vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y) ;
                vec4 inColor = texture2D(textTexture, realCoord);
                vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                if(inColor.r == 1. && inColor.g == 1. && inColor.b == 1. && inColor.a == 1.){
                    gl_FragColor = baseColor;
                }else{
//                    gl_FragColor = vec4(1., 0., 0., 1.);
                    gl_FragColor = inColor;
                }
            }""".trimIndent()

        /**
         * flipYShader: mirrors the image vertically by sampling at 1 - y.
         */
        val flipYShader = """
precision highp float;
uniform sampler2D inputImageTexture;

varying highp vec2 textureCoordinate;

void main()
{
    vec2 uv = textureCoordinate;
    uv.y = 1.- uv.y;
    gl_FragColor = texture2D(inputImageTexture, uv);
}""".trimIndent()

        /**
         * flipXYShader: each axis is mirrored only when its int uniform equals 1, and 0 or any
         * other value leaves it as is. Setting both gives a 180-degree turn.
         */
        val flipXYShader = """
precision highp float;
uniform sampler2D inputImageTexture;
uniform int flipX;
uniform int flipY;
varying highp vec2 textureCoordinate;

void main()
{
    vec2 uv = textureCoordinate;
    if(flipX == 1){
        uv.x = 1.- uv.x;
    }
    if(flipY == 1){
        uv.y = 1.- uv.y;
    }
    gl_FragColor = texture2D(inputImageTexture, uv);
}""".trimIndent()

        /**
         * brightnessShader: main writes each input texel unchanged, whatever the uniform values.
         */
        private var brightnessShader = """
precision highp float;
uniform sampler2D inputImageTexture;
varying highp vec2 textureCoordinate;
uniform float u_brightness;
uniform float u_saturation;
uniform float u_value;
uniform float u_exposure;
uniform float inputWidth;
uniform float inputHeight;
uniform float u_contrast;
uniform float u_sharpen;
uniform float u_balance;

vec4 brightness(vec4 color){
    return vec4((color.rgb + vec3(u_brightness)), color.w);
}

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    
    gl_FragColor = color;
}

""".trimIndent()


        /**
         * adjustShader order: a 5-tap sharpen at one-pixel offsets with strength (u_sharpen - 1) *
         * 100, then saturation, contrast and brightness matrices (the rightmost acts first), then
         * hue rotation about the grey axis by u_hue turns, then exposure scaling by 2^(u_exposure
         * - 1), and colour balance only when u_balance != 1. Neutral values are 1 for u_sharpen,
         * u_saturation, u_contrast, u_value and u_exposure, and 0 for u_hue. Contrast pivots on
         * 0.5: u_contrast 1.2 keeps 0.5 and maps 0.8 to 0.86. u_value 0.8 adds 0.2 to each channel
         * of an opaque texel. shiftHue returns alpha 1, so input alpha is dropped.
         */
        private var adjustShader = """
            precision highp float;
            uniform sampler2D inputImageTexture;
            uniform float intensity;
            uniform float u_hue;
            uniform float u_saturation;
            uniform float u_value;
            uniform float u_exposure;
            uniform float inputWidth;
            uniform float inputHeight;
            uniform float u_contrast;
            uniform float u_sharpen;
            uniform float u_balance;
            varying highp vec2 textureCoordinate;
            
            vec4 shiftHue(vec3 col, float Shift)
            {
                vec3 P = vec3(0.57735) * dot(vec3(0.57735), col);
                vec3 U = col - P;
                vec3 V = cross(vec3(0.57735), U);    
                col = U * cos(Shift * 6.2832) + V * sin(Shift * 6.2832) + P;
                return vec4(col, 1.0);
            }
            
            mat4 brightnessMatrix( float brightness )
            {
                return mat4( 1, 0, 0, 0,
                             0, 1, 0, 0,
                             0, 0, 1, 0,
                             1. - brightness, 1. - brightness, 1. - brightness, 1 );
            }

            mat4 contrastMatrix( float contrast )
            {
            	float t = ( 1.0 - contrast ) / 2.0;
                
                return mat4( contrast, 0, 0, 0,
                             0, contrast, 0, 0,
                             0, 0, contrast, 0,
                             t, t, t, 1 );

            }

            mat4 saturationMatrix( float saturation )
            {
                vec3 luminance = vec3( 0.3086, 0.6094, 0.0820 );
                
                float oneMinusSat = 1.0 - saturation;
                
                vec3 red = vec3( luminance.x * oneMinusSat );
                red+= vec3( saturation, 0, 0 );
                
                vec3 green = vec3( luminance.y * oneMinusSat );
                green += vec3( 0, saturation, 0 );
                
                vec3 blue = vec3( luminance.z * oneMinusSat );
                blue += vec3( 0, 0, saturation );
                
                return mat4( red,     0,
                             green,   0,
                             blue,    0,
                             0, 0, 0, 1 );
            }
            
            vec4 sharpenMask (sampler2D tex, vec2 fragCoord)
            {
                float sharpen = (u_sharpen - 1.) * 100.;
//                float sharpen = u_sharpen;
                vec2 iResolution = vec2(inputWidth, inputHeight);
                vec4 up = texture2D (tex, (fragCoord + vec2 (0, 1))/iResolution.xy);
                vec4 left = texture2D (tex, (fragCoord + vec2 (-1, 0))/iResolution.xy);
                vec4 center = texture2D (tex, fragCoord/iResolution.xy);
                vec4 right = texture2D (tex, (fragCoord + vec2 (1, 0))/iResolution.xy);
                vec4 down = texture2D (tex, (fragCoord + vec2 (0, -1))/iResolution.xy);
                return (1.0 + 4.0*sharpen)*center -sharpen*(up + left + right + down);
            }
            
            float antidist(float br, float rang){
                return (sin((1.0-abs(rang-br))*(3.14159/4.0)));
            }

            // stolen code!!!! https://www.shadertoy.com/view/XljGzV
            vec3 rgb2hsl( vec3 c ){
              float h = 0.0;
            	float s = 0.0;
            	float l = 0.0;
            	float r = c.r;
            	float g = c.g;
            	float b = c.b;
            	float cMin = min( r, min( g, b ) );
            	float cMax = max( r, max( g, b ) );

            	l = ( cMax + cMin ) / 2.0;
            	if ( cMax > cMin ) {
            		float cDelta = cMax - cMin;
                    //s = l < .05 ? cDelta / ( cMax + cMin ) : cDelta / ( 2.0 - ( cMax + cMin ) ); Original
            		s = l < .0 ? cDelta / ( cMax + cMin ) : cDelta / ( 2.0 - ( cMax + cMin ) );
                    
            		if ( r == cMax ) {
            			h = ( g - b ) / cDelta;
            		} else if ( g == cMax ) {
            			h = 2.0 + ( b - r ) / cDelta;
            		} else {
            			h = 4.0 + ( r - g ) / cDelta;
            		}

            		if ( h < 0.0) {
            			h += 6.0;
            		}
            		h = h / 6.0;
            	}
            	return vec3( h, s, l );
            }
            //also stolen, source is above
            vec3 hsl2rgb(vec3 c )
            {
                vec3 rgb = clamp( abs(mod(c.x*6.0+vec3(0.0,4.0,2.0),6.0)-3.0)-1.0, 0.0, 1.0 );
                return c.z + c.y * (rgb-0.5)*(1.0-abs(2.0*c.z-1.0));
            }


            //heavily butchered version of gimp's color balance, thanks stackoverflow https://stackoverflow.com/questions/50522249/color-balance-with-core-image
            vec3 balanceFilter(vec3 textureColor, float brightness) {

                float lightness = brightness; //hguefe

                const float a = 0.25;
                const float b = 0.333;
                const float scale = 0.7;

                //hack 0, dismiss old way of handling 'color offsets', cram in some green in the midtones (pretty much the only part of this function I didn't butcher
                vec3 midtones = (((lightness - b) /  a + 0.5) * clamp ((lightness + b - 1.0) / -a + 0.5, 0.0, 1.0) * scale) * vec3(-0.1,0.5,-0.1);

                highp vec3 newColor = textureColor.rgb + midtones ;
                
                //hack 1, cram in some red in the shadows
                newColor=newColor+vec3(-0.1*lightness+0.24,0.0,0.0);
                
                highp vec3 newHSL = rgb2hsl(newColor);
                //hack 2, improperly use this functionality and create some inverse lum boy thing
                highp float oldLum = sqrt( 0.299*pow(textureColor.r,2.0) + 0.587*pow(textureColor.g,2.0) + 0.114*pow(textureColor.b, 2.0) );
                
                
                //hack 3, cram in some blum/
                textureColor.rgb = hsl2rgb(vec3(newHSL.xy, oldLum))+vec3(0.0,0.0,lightness);

                return textureColor;
            }
            
            void main()
            {
                vec4 color = texture2D(inputImageTexture, textureCoordinate);
                color = sharpenMask (inputImageTexture, textureCoordinate * vec2(inputWidth, inputHeight));
            	color = brightnessMatrix( u_value ) *
                    		contrastMatrix( u_contrast ) * 
                    		saturationMatrix( u_saturation ) *
                    		color;
                    
                color = shiftHue(color.rgb, u_hue);
                color = vec4(color.rgb * pow(2.0, u_exposure - 1.), color.w);
                if(u_balance != 1.){
                   color = vec4(balanceFilter(color.rgb, u_balance), color.w);
                }
                gl_FragColor = color;
            }
            
""".trimIndent()
    }
}
