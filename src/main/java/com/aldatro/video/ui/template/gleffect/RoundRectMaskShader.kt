/*
 * Builds a GLSL fragment shader that multiplies the input by a rounded-rectangle mask. Each pixel
 * is mapped into the aspect-corrected, offset space used by the ellipse mask and rotated by 360 -
 * rotation degrees, which is the same turn as -rotation. It is then folded into the first quadrant
 * with abs. The code finds a factor alpha such that samp/alpha lies on the outline, so alpha is
 * below 1 inside and above 1 outside. The usual smoothstep with feather then softens the edge.
 */
package com.aldatro.video.ui.template.gleffect

// Fragment shader that keeps the input inside a rotated, feathered rectangle with rounded corners.
class RoundRectMaskShader {
    companion object {
        /**
         * The corner radius is roundCorner times the smaller of the half-width sizeX*aspect and
         * the half-height sizeY. For example, 0.8 and 0.5 with roundCorner 0.4 give radius 0.2 and
         * corner centre (0.6, 0.3). Rays from the origin through (0.6, 0.5) and (0.8, 0.3) split
         * the quadrant into three regions. Above the first ray alpha = y/0.5, below the second
         * alpha = x/0.8, and between them alpha solves |samp/alpha - centre|² = radius² as a
         * quadratic. When the leading term is near zero the linear root is used, and if both terms
         * vanish alpha becomes 100, which is fully outside.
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
    float r = -rotation;
    float u_scale = scale;
    vec2 u_size = vec2(sizeX, sizeY);
    
    float u_roundCorner = roundCorner;
    float u_circleRadius = 0.0;
    if (u_size.x * u_aspect >= u_size.y) {
        u_circleRadius = u_size.y * u_roundCorner;
    } else {
        u_circleRadius = u_size.x * u_aspect * u_roundCorner;
    }

    vec2 u_rightTop =  vec2(u_size.x *u_aspect , u_size.y);
    vec2 u_circleCenter = vec2(u_rightTop.x - u_circleRadius, u_rightTop.y - u_circleRadius);

    float u_rotate = (360.0 - rotation) * 2.0 * PI / 360.0;

    vec2 sampIn = vec2(((texcoord0.x - 0.5) * 2.0 - u_center.x) * u_aspect, (texcoord0.y - 0.5) * 2.0 - u_center.y);
    sampIn = vec2(cos(u_rotate) * sampIn.x - sin(u_rotate) * sampIn.y, sin(u_rotate) * sampIn.x + cos(u_rotate) * sampIn.y);

    vec2 samp = abs(sampIn);
    float alpha = 0.0;
    if (samp.y * u_circleCenter.x >= u_rightTop.y * samp.x)
    {
        alpha = samp.y / u_size.y;
    }
    else if (samp.y * u_rightTop.x <= u_circleCenter.y * samp.x)
    {
        alpha = samp.x / (u_aspect * u_size.x);
    }
    else
    {
        float a = dot(u_circleCenter, u_circleCenter) - u_circleRadius * u_circleRadius;
        float b = -2.0 * dot(samp, u_circleCenter);
        float c = dot(samp, samp);
        if (abs(a) < 0.00000001)
        {
            if (abs(b) < 0.00000001)
            {
                alpha = 100.0;
            }
            else
            {
                alpha = -c / b;
            }
        }
        else
        {
            alpha = (-b - sqrt(b * b - 4.0 * a * c)) / (2.0 * a);
        }
    }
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
