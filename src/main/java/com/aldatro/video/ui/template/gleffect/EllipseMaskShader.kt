/*
 * Builds a GLSL fragment shader that multiplies each input pixel by an elliptical mask. The pixel
 * is first mapped to a centred space that runs from -1 to 1. In that space x is stretched by
 * width/height, the point is shifted by the offset, and it is rotated by -rotation degrees. The
 * ellipse term x²/a² + y²/b² equals 1 on the edge, and smoothstep around 1, widened by feather,
 * softens that edge.
 */
package com.aldatro.video.ui.template.gleffect

// Fragment shader that keeps the input inside a rotated, feathered ellipse.
class EllipseMaskShader {
    companion object {
        /**
         * When isReverse <= 0, alpha is flipped so the inside is kept. For example, at the ellipse
         * centre the term is 0, which smoothsteps to 0 and flips to alpha 1, so the full input
         * colour is output.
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
uniform float sizeX;
uniform float sizeY;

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
    vec2 u_size = vec2(sizeX, sizeY);

    float u_rotate = -rotation * 2.0 * PI / 360.0;

    vec2 samp = vec2(((texcoord0.x - 0.5) * 2.0 - u_center.x) * u_aspect, (texcoord0.y - 0.5) * 2.0 - u_center.y);
    samp = vec2(cos(u_rotate) * samp.x - sin(u_rotate) * samp.y, sin(u_rotate) * samp.x + cos(u_rotate) * samp.y);

    float a = u_size.x * u_aspect;
    float b = u_size.y;
    float alpha = samp.x * samp.x / (a * a) + samp.y * samp.y / (b * b);
    alpha = clamp(smoothstep(0.995 - u_diff, 1.005 + u_diff, alpha), 0.0, 1.0);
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
