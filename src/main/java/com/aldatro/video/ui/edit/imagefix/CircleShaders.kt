/*
 * Two GLSL fragment shader sources that magnify a disc around point_x/point_y by intensity + 1 and
 * draw an outline at its edge. Both share the same uniforms and distance math. ringShader also
 * reads blurredTexture for the surrounding image and insideImageTexture for the outline colour,
 * and it breaks the outline into dashes.
 */
package com.aldatro.video.ui.edit.imagefix

/**
 * Shared math: point_y is flipped to match textureCoordinate, both points are centred, and the
 * shorter axis is scaled by the aspect, so mouse_dist is twice the distance in units of the longer
 * side; on 1000x500 input, size 0.4 gives a 400 px wide disc. The zoom samples (tc - c) / scale +
 * c around c = mouse_uv + 0.5, so intensity 1 samples half as far from c.
 */
class CircleShaders {
    /**
     * ringShader: the outline fades in over size ± circleW with circleW = intensity * 0.003 +
     * 0.005, and is cut by angle into dashes that keep 70% of each step of 0.025 / size radians
     * (size 0.5 gives 0.05). Its colour is the insideImageTexture texel at (0, 0.5), moved toward
     * the tint by that texel's alpha.
     */
    companion object {
        /**
         * circleShader: the outline spans size ± size * 0.02 around the 0.001-wide disc edge and
         * is squared to steepen its falloff; it takes the tint color, or the unzoomed pixel when
         * alpha is exactly 0.
         */
        val circleShader = """
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float inputWidth;
uniform float inputHeight;
uniform float point_x;
uniform float point_y;
uniform float size;
uniform float intensity;
uniform vec3 color;
uniform float alpha;

void main(){
    float x = point_x;
    float y = 1.0 - point_y;
    vec2 mouse_uv = vec2(x - 0.5, y - 0.5);
    float scale = intensity + 1.0;
    float sizeValue = size;
    float lineValue = size * 0.02;
    vec3 intensityOut = color.rgb;
    
    vec4 color1 = texture2D(inputImageTexture, textureCoordinate);
    
    vec2 uv = textureCoordinate - 0.5;
    if(inputWidth<inputHeight) {
        uv.x *= inputWidth / inputHeight;
        mouse_uv.x *= inputWidth / inputHeight;
    } else {
        uv.y *= inputHeight / inputWidth;
        mouse_uv.y *= inputHeight / inputWidth;
    }
    
    float mouse_dist = length(uv - mouse_uv) * 2.0;
    
    vec4 curColor = texture2D(inputImageTexture, (textureCoordinate - (mouse_uv + 0.5)) / scale + (mouse_uv + 0.5));
    vec4 resultColorOut = color1;
    vec4 resultColor = mix(curColor, resultColorOut, smoothstep(sizeValue - 0.0005, sizeValue + 0.0005, mouse_dist));
    
    float circleW = lineValue;
    float circle = smoothstep(sizeValue - circleW, sizeValue, mouse_dist) * smoothstep(sizeValue + circleW, sizeValue, mouse_dist);
    circle *= circle;
    
    vec4 mixColor = vec4(intensityOut, 1.0);
    if (alpha == 0.0) {
        mixColor = resultColorOut;
    }
    
    gl_FragColor = mix(resultColor, mixColor, circle);
}

""".trimIndent()
        //圆环滤镜
        val ringShader = """
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D insideImageTexture;
uniform sampler2D blurredTexture;
uniform float inputWidth;
uniform float inputHeight;
uniform float point_x;
uniform float point_y;
uniform float size;
uniform float intensity;
uniform vec3 color;
uniform float alpha;

void main(){
    float x = point_x;
    float y = 1.0 - point_y;
    vec2 mouse_uv = vec2(x - 0.5, y - 0.5);
    float scale = intensity + 1.0;
    float sizeValue = size;
    vec3 intensityOut = color.rgb;

    vec2 uv = textureCoordinate - 0.5;
    if(inputWidth<inputHeight) {
        uv.x *= inputWidth / inputHeight;
        mouse_uv.x *= inputWidth / inputHeight;
    } else {
        uv.y *= inputHeight / inputWidth;
        mouse_uv.y *= inputHeight / inputWidth;
    }

    float mouse_dist = length(uv - mouse_uv) * 2.0;

    vec2 circleUV = (textureCoordinate - (mouse_uv + 0.5)) / scale + (mouse_uv + 0.5);
    vec4 color1 = texture2D(blurredTexture, textureCoordinate);
    vec4 curColor = texture2D(inputImageTexture, circleUV);
    vec4 resultColorOut = color1;
    vec4 resultColor = mix(curColor, resultColorOut, smoothstep(sizeValue - 0.0005, sizeValue + 0.0005, mouse_dist));

    float line = intensity * 0.003 + 0.005;
    float circleW = line;
    float circle = smoothstep(sizeValue-circleW*1.0, sizeValue-circleW*0.5, mouse_dist) * smoothstep(sizeValue+circleW*1.0, sizeValue+circleW*0.5, mouse_dist);
    circle *= circle;

    float mask = atan(uv.y - mouse_uv.y, uv.x - mouse_uv.x);
    float gap = 0.1 / sizeValue * 0.25;
    mask = step(mod(mask, gap), gap * 0.7);
    circle *= mask;

    vec4 mixColor = vec4(intensityOut, 1.0);
    if (alpha == 0.0) {
       mixColor = resultColorOut;
    }
    
    vec4 circleColor = texture2D(insideImageTexture, vec2(0, 0.5));
    vec4 customColor = mix(circleColor, mixColor, circleColor.a);

    gl_FragColor = mix(resultColor, customColor, circle);
}

""".trimIndent()
    }
}
