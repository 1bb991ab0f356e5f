/*
 * Builds a GLSL fragment shader that outputs only a mask: the colour is black and only alpha
 * carries the result. Pixels are mapped to an aspect-corrected -1..1 space with y flipped. They
 * are then shifted by the offset, rotated by +rotation degrees and divided by sizeX and sizeY.
 * Finally they are mapped back to 0..1 coordinates for sampling the mask. The mask's red and green
 * channels are combined into one value, and smoothstep from 0.49 to 0.51, widened by feather,
 * turns it into alpha.
 */
package com.aldatro.video.ui.template.gleffect

// Fragment shader that outputs an alpha mask decoded from the red and green channels of a mask texture.
class TextureMaskShader {
    companion object {
        /**
         * Example: red 0 and green 1.0 give 255/701 ≈ 0.36, which is below 0.49, so smoothstep
         * gives 0. With isReverse <= 0 this is flipped to alpha 1.
         */
        val source = """
#define PI 3.141592653

precision mediump float;
uniform sampler2D inputImageTexture;
varying highp vec2 textureCoordinate;
uniform sampler2D maskImageTexture;
uniform float inputWidth; 
uniform float inputHeight;
uniform float rotation;
uniform float offsetX;
uniform float offsetY;
uniform float sizeX;
uniform float sizeY;
uniform float scale;
uniform float isReverse;
uniform float feather;
uniform float roundCorner;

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
    float u_rotate = rotation * 2.0 * PI / 360.0;

    vec2 uv = vec2((texcoord0.x - 0.5) * 2.0 * u_aspect, -(texcoord0.y - 0.5) * 2.0);
    uv = vec2(uv.x - u_center.x * u_aspect, uv.y + u_center.y);
    uv = vec2(cos(u_rotate) * uv.x - sin(u_rotate) * uv.y, sin(u_rotate) * uv.x + cos(u_rotate) * uv.y);
    uv = vec2(uv.x / u_size.x, uv.y / u_size.y);
    vec2 uv0 = vec2(uv.x * 0.5 / u_aspect + 0.5, uv.y * 0.5 + 0.5);
    
    vec2 col = texture2D(maskImageTexture, uv0).rg;
    float alpha = (col.r * 4.0 * 256.0 + col.g * 255.0) / 701.0;
    alpha = clamp(smoothstep(0.49 - u_diff, 0.51 + u_diff, alpha), 0.0, 1.0);
    
    if (u_invert <= 0.0) {
        alpha = 1.0 - alpha;
    }

    vec4 resultColor = vec4(0.0, 0.0, 0.0, alpha);
    gl_FragColor = resultColor;
}    
""".trimIndent()
    }
}
