/*
 * Builds a GLSL fragment shader that keeps a symmetric strip of the input centred on a line
 * through the offset point. It uses the same offset sample space and rotated direction as the
 * linear mask. It takes the absolute projection, so the distance is measured the same way on both
 * sides of the line. The soft edge lies at distance scale, widened by feather, and when isReverse
 * <= 0 alpha is flipped so the strip itself is kept.
 */
package com.aldatro.video.ui.template.gleffect

// Fragment shader that keeps the input inside a feathered band of width "scale" around a rotated line.
class MirrorMaskShader {
    companion object {
        /**
         * Example with rotation 0, scale 0.2 and feather 0: a pixel with |samp.y| below 0.195
         * smoothsteps to 0 and is flipped to alpha 1. A pixel with |samp.y| above 0.205 is
         * cleared.
         */
        val source = """
#define PI 3.141592653

precision mediump float;
uniform sampler2D inputImageTexture;
varying highp vec2 textureCoordinate;
uniform float inputWidth;
uniform float inputHeight;
uniform float rotation;
uniform float offsetX;
uniform float offsetY;
uniform float scale;
uniform float isReverse;
uniform float feather;


void main()
{
    float width = inputWidth;
    float height = inputHeight;
    vec2 textureCoordinate = textureCoordinate;
    vec2 texcoord0 = textureCoordinate;
    float u_aspect = float(width) / float(height);

    vec2 u_center = vec2(offsetX, -offsetY);
    float u_diff = feather;
    float u_invert = isReverse;
    float r = -rotation;
    float u_scale = scale;

    float rotate = r * 2.0 * PI / 360.0;
    vec2 u_orient = vec2(-sin(rotate), cos(rotate));

    vec2 samp = vec2(((texcoord0.x - 0.5) * 2.0 - u_center.x) * u_aspect, (texcoord0.y - 0.5) * 2.0 - u_center.y);

    vec2 unitOrient = normalize(u_orient);
    vec2 unitSamp = normalize(samp);
    float alpha = abs(dot(unitOrient, unitSamp)) * length(samp);
    alpha = clamp(smoothstep(u_scale -0.005 - u_diff, u_scale + 0.005 + u_diff, alpha), 0.0, 1.0);
    if (u_invert <= 0.0)
    {
        alpha = 1.0 - alpha;
    }

    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate) * alpha;
    gl_FragColor = resultColor;
}    
""".trimIndent()
    }
}
