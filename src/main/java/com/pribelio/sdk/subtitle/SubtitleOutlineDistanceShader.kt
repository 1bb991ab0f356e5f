/*
 * Draws a subtitle outline as one screen quad, using a texture in which each pixel stores the
 * coordinate of its nearest glyph pixel. The fragment shader decodes that coordinate, measures the
 * distance to it and keeps pixels within the outline radius, using a soft edge. It can fade each
 * pixel by the mask alpha sampled at that nearest seed. It colors pixels with a solid color or a
 * linear gradient of up to five stops. compile must run on the GL thread before draw, and release
 * deletes the program that compile created.
 */
package com.pribelio.sdk.subtitle

import android.graphics.Color
import android.opengl.GLES20
import com.pribelio.sdk.opengl.OpenGLHelper
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * Outline shader driven by a distance texture that stores the nearest seed coordinate per pixel.
 * Pixels within uOuterRadius of their nearest seed get the outline color (or gradient), faded by the
 * per-glyph alpha sampled from the mask texture at the seed. Output is premultiplied.
 */
class SubtitleOutlineDistanceShader {

    /**
     * Passes aLocalCoord through to the fragment stage unchanged, so the gradient follows the
     * quad's own 0..1 space rather than screen pixels.
     */
    private val vert = """
        attribute vec2 aPosition;
        attribute vec2 aLocalCoord;
        varying vec2 vLocalCoord;
        uniform mat4 uMVPMatrix;
        void main() {
            gl_Position = uMVPMatrix * vec4(aPosition, 0.0, 1.0);
            vLocalCoord = aLocalCoord;
        }
    """

    /**
     * decodeCoord reads each channel as a byte: x = r*256+g and y = b*256+a, then subtracts 1. A
     * stored zero therefore means "no seed", which isValid detects. For example, bytes (0,5,0,3)
     * decode to (4,3), and main adds 0.5 to reach the pixel center. The smoothstep band is ±1.25
     * px, so a radius of 4 gives full alpha up to a distance of 2.75 and none beyond 5.25. In
     * gradAt, an angle of 0 gives maxD 0.5, so t equals uv.x.
     */
    private val frag = """
        precision highp float;
        varying vec2 vLocalCoord;
        uniform sampler2D uDistanceTexture;
        uniform sampler2D uMaskTexture;   // 并集 mask:.r = 逐字 alpha,描边在最近种子处采样做逐字淡入淡出
        uniform vec2 uTextureSize;
        uniform int uUseMask;
        uniform float uOuterRadius;
        uniform vec4 uColor;
        uniform float uGlobalAlpha;
        #define MAX_STOPS 5
        uniform int uUseGradient;
        uniform vec4 uGradientColors[MAX_STOPS];
        uniform float uGradientStops[MAX_STOPS];
        uniform int uGradientStopCount;
        uniform float uGradientAngle;
        bool isValid(vec4 p) { return dot(p, vec4(1.0)) > 0.0; }
        vec2 decodeCoord(vec4 p) {
            vec4 b = floor(p * 255.0 + vec4(0.5));
            return vec2(b.r * 256.0 + b.g, b.b * 256.0 + b.a) - vec2(1.0);
        }
        vec4 gradAt(vec2 uv) {
            float c = cos(uGradientAngle); float s = sin(uGradientAngle);
            vec2 p = uv - vec2(0.5);
            float proj = dot(p, vec2(c, s));
            float maxD = (abs(c) + abs(s)) * 0.5; if (maxD < 0.001) maxD = 0.5;
            float t = clamp((proj + maxD) / (2.0 * maxD), 0.0, 1.0);
            if (uGradientStopCount < 2) return uGradientColors[0];
            if (t <= uGradientStops[0]) return uGradientColors[0];
            if (t >= uGradientStops[uGradientStopCount - 1]) return uGradientColors[uGradientStopCount - 1];
            for (int i = 0; i < MAX_STOPS - 1; i++) {
                if (i >= uGradientStopCount - 1) break;
                float t0 = uGradientStops[i]; float t1 = uGradientStops[i + 1];
                if (t >= t0 && t <= t1) { return mix(uGradientColors[i], uGradientColors[i + 1], (t - t0) / (t1 - t0)); }
            }
            return uGradientColors[uGradientStopCount - 1];
        }
        void main() {
            vec2 uv = gl_FragCoord.xy / uTextureSize;
            vec4 sp = texture2D(uDistanceTexture, uv);
            float dist;
            float glyphFade = 1.0;   // 描边随最近字形的逐字 alpha(入/出场动画);默认 1=不变
            if (!isValid(sp)) { dist = 1.0e6; }
            else {
                vec2 seed = decodeCoord(sp) + vec2(0.5);
                dist = length(gl_FragCoord.xy - seed);
                // 在最近种子(该字形像素)处采样并集 mask.r = 该字形逐字 alpha,让描边随所属字形淡入淡出。
                if (uUseMask > 0) glyphFade = clamp(texture2D(uMaskTexture, seed / uTextureSize).r, 0.0, 1.0);
            }
            float aa = 1.25;
            float alpha = 1.0 - smoothstep(uOuterRadius - aa, uOuterRadius + aa, dist);
            if (alpha <= 0.0) { gl_FragColor = vec4(0.0); return; }
            vec4 color = uColor;
            if (uUseGradient > 0) { vec4 g = gradAt(vLocalCoord); color = vec4(g.rgb, g.a * uColor.a); }
            float outA = alpha * color.a * uGlobalAlpha * glyphFade;
            gl_FragColor = vec4(color.rgb * outA, outA); // 预乘
        }
    """

    /**
     * Stays 0 until compile succeeds. release sets it back to 0, which makes a second release do
     * nothing.
     */
    var program = 0
        private set

    fun compile() {
        program = DistanceFieldGL.link(
            DistanceFieldGL.loadShader(GLES20.GL_VERTEX_SHADER, vert),
            DistanceFieldGL.loadShader(GLES20.GL_FRAGMENT_SHADER, frag),
            "outlineDist")
    }

    /**
     * Draws the outline quad into the currently bound framebuffer.
     * @param dryMask distance texture holding the encoded nearest seed coordinates (GL_TEXTURE_2D)
     * @param width/height texture size in pixels
     * @param outerRadius outline radius in pixels
     * @param color outline color, used when gradient is null (its alpha also scales the gradient)
     * @param maskTexture per-glyph alpha mask sampled at the nearest seed
     */
    fun draw(
        mvpMatrix: FloatArray,
        dryMask: Int,
        vertexBuffer: FloatBuffer,
        indexBuffer: ShortBuffer,
        width: Int,
        height: Int,
        outerRadius: Float,
        color: Int,
        gradient: Gradient?,
        globalAlpha: Float,
        maskTexture: Int = 0
    ) {
        OpenGLHelper.ensureDefaultVertexState("SubtitleDistanceField")
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0)
        // The distance texture goes on unit 0, matching the sampler index set for
        // uDistanceTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dryMask)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uDistanceTexture"), 0)
        // 并集 mask 采样最近种子逐字 alpha,描边随所属字形淡入淡出。
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        // When maskTexture is 0, this binds no texture, and uUseMask is 0, so the shader keeps
        // glyphFade at 1 and never samples unit 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMaskTexture"), 1)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUseMask"), if (maskTexture != 0) 1 else 0)
        // 纹理尺寸,用于把 gl_FragCoord 归一化为纹理坐标。
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTextureSize"), width.toFloat(), height.toFloat())
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uOuterRadius"), outerRadius)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uGlobalAlpha"), globalAlpha)
        // Splits the ARGB int into normalized 0..1 floats. With a gradient, only this alpha is
        // still used, because the shader multiplies it into the gradient alpha.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"),
            Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
        val uGrad = GLES20.glGetUniformLocation(program, "uUseGradient")
        if (gradient != null) {
            GLES20.glUniform1i(uGrad, 1)
            // The cap matches MAX_STOPS in the shader, so any colors after the fifth are ignored.
            val n = gradient.colors.size.coerceAtMost(5)
            // The arrays always hold five full entries because the uploads below send a count of
            // 5. Unused slots stay zero.
            val cols = FloatArray(20); val stops = FloatArray(5)
            for (i in 0 until n) {
                val c = gradient.colors[i]; cols[i * 4] = Color.red(c) / 255f; cols[i * 4 + 1] = Color.green(c) / 255f
                cols[i * 4 + 2] = Color.blue(c) / 255f; cols[i * 4 + 3] = Color.alpha(c) / 255f
                // A stop with no given position is spread evenly: n=3 gives 0, 0.5 and 1. A single
                // color gets 0, and the shader then returns that color alone.
                stops[i] = gradient.positions?.getOrNull(i) ?: (if (n > 1) i.toFloat() / (n - 1) else 0f)
            }
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uGradientColors"), 5, cols, 0)
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "uGradientStops"), 5, stops, 0)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uGradientStopCount"), n)
            // The angle is negated before conversion, so 90 becomes -π/2 radians.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uGradientAngle"),
                Math.toRadians(-gradient.angle.toDouble()).toFloat())
        } else GLES20.glUniform1i(uGrad, 0)

        val aPos = GLES20.glGetAttribLocation(program, "aPosition")
        val aLoc = GLES20.glGetAttribLocation(program, "aLocalCoord")
        if (aPos >= 0) GLES20.glEnableVertexAttribArray(aPos)
        if (aLoc >= 0) GLES20.glEnableVertexAttribArray(aLoc)
        // A 32-byte stride means 8 floats per vertex. The position is read from floats 0–1 and the
        // local coordinate from floats 4–5, so the buffer must use that layout.
        if (aPos >= 0) { vertexBuffer.position(0); GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 32, vertexBuffer) }
        if (aLoc >= 0) { vertexBuffer.position(4); GLES20.glVertexAttribPointer(aLoc, 2, GLES20.GL_FLOAT, false, 32, vertexBuffer) }
        indexBuffer.position(0)
        // Six indices draw two triangles, which form the single quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)
        if (aPos >= 0) GLES20.glDisableVertexAttribArray(aPos)
        if (aLoc >= 0) GLES20.glDisableVertexAttribArray(aLoc)
        // Makes unit 0 active again so later binds by other code go to unit 0. The mask texture
        // stays bound on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    fun release() { if (program != 0) { GLES20.glDeleteProgram(program); program = 0 } }
}
