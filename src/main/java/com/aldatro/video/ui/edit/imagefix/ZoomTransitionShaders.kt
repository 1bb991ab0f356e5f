/*
 * Holds two GLSL fragment shader sources as Kotlin raw strings for a zoom transition. Each turns
 * time and duration into a progress value, eases it through a cubic Bezier and scales texture
 * coordinates around the centre (0.5, 0.5). Coordinates that fall outside 0..1 sample the texel at
 * (0,0). Callers compile a string and feed the uniforms inputImageTexture, time and duration.
 */
package com.aldatro.video.ui.edit.imagefix

/**
 * Only the companion object carries content; the class itself holds no state.
 */
class ZoomTransitionShaders {

    /**
     * In both shaders duration is capped at 3.0 and progress = min(time/duration, 1), e.g.
     * duration 5 and time 1.5 give 1.5/3 = 0.5. toBezier bisects the curve's x to within 0.001 and
     * returns y; with controls (0,0) and (1,1) the x and y polynomials are equal, so the easing is
     * about linear. zoom maps uv to 0.5 + (uv - 0.5)/factor and replaces a factor of 0 with 0.001.
     * zoomOutShader uses a factor of 1.5 down to 1.0, so the frame starts enlarged (uv 1.0 maps to
     * about 0.833) and ends unscaled. zoomInShader goes from 1.0 to 1.5.
     */
    companion object {

        /**
         * 缩小
         */
        val zoomOutShader = """#define PI 3.141592653
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float inputHeight;
uniform highp float inputWidth;
uniform highp float time;
uniform highp float duration;

vec2 getBezierValue1(float controls[4], float t) {
    float xc1 = controls[0];
    float yc1 = controls[1];
    float xc2 = controls[2];
    float yc2 = controls[3];
    float a = 3.0*xc1*(1.0-t)*(1.0-t)*t+3.0*xc2*(1.0-t)*t*t+t*t*t;
    float b = 3.0*yc1*(1.0-t)*(1.0-t)*t+3.0*yc2*(1.0-t)*t*t+t*t*t;
    return vec2(a, b);
}

float getBezierTfromX1(float controls[4], float x) {
    float ts = 0.0;
    float te = 1.0;
    while (te-ts >= 0.001) {
        float tm = (ts+te)/2.0;
        vec2 value = getBezierValue1(controls, tm);
        if(value.x>x) {
            te = tm;
        } else {
            ts = tm;
        }
    }
    return (te+ts)/2.0;
}

float toBezier(float t, float P0, float P1, float P2, float P3) {
    float controls[4];
    controls[0] = P0;
    controls[1] = P1;
    controls[2] = P2;
    controls[3] = P3;
    float tvalue = getBezierTfromX1(controls, t);
    vec2 value = getBezierValue1(controls, tvalue);
    return value.y;
}

bool isOutbound(vec2 r) {
    if (r.x < 0.0 || r.x > 1.0 || r.y < 0.0 || r.y > 1.0) {
        return true;
    }
    return false;
}

/**
 1 是最原始效果，大于1是放大，小于1是缩小
 */vec2 zoom(vec2 uv, float amount) {
    float factor = amount;
    if (factor == 0.0) {
        factor = 0.001;
    }
    return 0.5 + ((uv - 0.5) / factor);
}

void main() {
    vec2 uv = textureCoordinate;
    float duration = min(duration, 3.);
    float progress = time/duration;
    progress = min(progress, 1.0);

    uv = zoom(uv, 1.5 - 0.5 * toBezier(progress, 0.0, 0.0, 1.0, 1.0));
    if (isOutbound(uv)) {
        vec4 resultColor = texture2D(inputImageTexture, vec2(0.0, 0.0));
        gl_FragColor = resultColor;
        return;
    }

    vec4 resultColor = texture2D(inputImageTexture, uv);
    gl_FragColor = resultColor;
}
        """

        /**
         * 放大
         */
        val zoomInShader = """#define PI 3.141592653
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float inputHeight;
uniform highp float inputWidth;
uniform highp float time;
uniform highp float duration;

vec2 getBezierValue1(float controls[4], float t) {
    float xc1 = controls[0];
    float yc1 = controls[1];
    float xc2 = controls[2];
    float yc2 = controls[3];
    float a = 3.0*xc1*(1.0-t)*(1.0-t)*t+3.0*xc2*(1.0-t)*t*t+t*t*t;
    float b = 3.0*yc1*(1.0-t)*(1.0-t)*t+3.0*yc2*(1.0-t)*t*t+t*t*t;
    return vec2(a, b);
}

float getBezierTfromX1(float controls[4], float x) {
    float ts = 0.0;
    float te = 1.0;
    while (te-ts >= 0.001) {
        float tm = (ts+te)/2.0;
        vec2 value = getBezierValue1(controls, tm);
        if(value.x>x) {
            te = tm;
        } else {
            ts = tm;
        }
    }
    return (te+ts)/2.0;
}

float toBezier(float t, float P0, float P1, float P2, float P3) {
    float controls[4];
    controls[0] = P0;
    controls[1] = P1;
    controls[2] = P2;
    controls[3] = P3;
    float tvalue = getBezierTfromX1(controls, t);
    vec2 value = getBezierValue1(controls, tvalue);
    return value.y;
}

bool isOutbound(vec2 r) {
    if (r.x < 0.0 || r.x > 1.0 || r.y < 0.0 || r.y > 1.0) {
        return true;
    }
    return false;
}

/**
 1 是最原始效果，大于1是放大，小于1是缩小
 */vec2 zoom(vec2 uv, float amount) {
    float factor = amount;
    if (factor == 0.0) {
        factor = 0.001;
    }
    return 0.5 + ((uv - 0.5) / factor);
}

void main() {
    vec2 uv = textureCoordinate;

    float duration = min(duration, 3.);
    float progress = time/duration;
    progress = min(progress, 1.0);

    uv = zoom(uv, 1.0 + 0.5 * toBezier(progress, 0.0, 0.0, 1.0, 1.0));
    if (isOutbound(uv)) {
        vec4 resultColor = texture2D(inputImageTexture, vec2(0.0, 0.0));
        gl_FragColor = resultColor;
        return;
    }

    vec4 resultColor = texture2D(inputImageTexture, uv);
    gl_FragColor = resultColor;
}"""

    }


}
