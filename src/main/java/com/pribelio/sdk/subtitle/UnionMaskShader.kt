/*
 * Compiles a GLSL program that turns glyph quads sampled from an SDF atlas's alpha channel into a
 * mask: red carries the per-vertex glyph alpha only where the sampled value reaches 0.5, and
 * green, blue and alpha repeat the raw value. compile() must run with a current GL context before
 * draw(), and it stores the linked handle in program; release() deletes it. draw() reads
 * interleaved vertices of eight floats and an index buffer of six shorts per quad. It does not
 * touch blend state, so the caller chooses how overlapping glyphs combine.
 */
package com.pribelio.sdk.subtitle

import android.opengl.GLES20
import com.pribelio.sdk.opengl.OpenGLHelper
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * UnionMaskShader - 从字形 SDF 图集（alpha 通道）生成遮罩
 *
 * 输出：
 *   - .r：逐字 alpha，仅在字形内（sdf >= 0.5）
 *   - .gba：原样输出 sdf
 */
class UnionMaskShader {

    /**
     * Passes position through the MVP matrix with z forced to 0 and w to 1, and forwards the
     * texture coordinate and glyph alpha unchanged to the fragment stage.
     */
    private val vertexShaderCode = """attribute vec4 aPosition;
attribute vec2 aTexCoord;
attribute float aGlyphAlpha;
varying vec2 vTexCoord;
varying float vGlyphAlpha;
uniform mat4 uMVPMatrix;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition.xy, 0.0, 1.0);
    vTexCoord = aTexCoord;
    vGlyphAlpha = aGlyphAlpha;
}"""

    /**
     * step(0.5, sdf) is 0 below 0.5 and 1 at or above, so sdf 0.7 with glyph alpha 0.4 writes
     * (0.4, 0.7, 0.7, 0.7), while sdf 0.3 writes (0, 0.3, 0.3, 0.3).
     */
    private val fragmentShaderCode = """precision mediump float;
varying vec2 vTexCoord;
varying float vGlyphAlpha;
uniform sampler2D uTexture;
void main() {
    float sdf = texture2D(uTexture, vTexCoord).a;
    // .gba = sdf 并集(种子/距离场用,不变);.r = 逐字 alpha(只在字形内 sdf>=0.5),
    // 描边在最近种子处采样做逐字淡入淡出。GL_MAX 下重叠处取较大 alpha,近似可接受。
    gl_FragColor = vec4(vGlyphAlpha * step(0.5, sdf), sdf, sdf, sdf);
}"""

    /**
     * Linked program handle: 0 until compile() succeeds and again after release(), and draw() uses
     * whatever value is here.
     */
    var program = 0

    /**
     * Compiles one shader stage and returns its handle; on a failed compile the shader is deleted
     * and its info log is thrown in a RuntimeException.
     */
    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("UnionMaskShader compile failed (type=$type): $log")
        }
        return shader
    }

    fun compile() {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        // If the fragment stage fails, the already compiled vertex shader is deleted before
        // rethrowing so no shader object is left behind.
        val fragmentShader = try {
            loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
        } catch (e: RuntimeException) {
            GLES20.glDeleteShader(vertexShader)
            throw e
        }
        val prog = GLES20.glCreateProgram()
        GLES20.glAttachShader(prog, vertexShader)
        GLES20.glAttachShader(prog, fragmentShader)
        GLES20.glLinkProgram(prog)
        // Attached shaders are freed together with the program.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        // Link status is checked after the shader handles are released; on failure the program is
        // deleted and the program field keeps its previous value.
        val status = IntArray(1)
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(prog)
            GLES20.glDeleteProgram(prog)
            throw RuntimeException("UnionMaskShader link failed: $log")
        }
        program = prog
    }

    // ------------------------------------------------------------------
    // draw(): 把一批 quad 渲染到当前 FBO。
    // vertexBuffer 内容：8 个 float/顶点，[0..1] 位置，[2..3] 纹理坐标，[7] glyphAlpha。
    // quadCount：实际 quad 数，每个 quad 6 个索引。
    // 本函数不设置 blend 状态。
    // ------------------------------------------------------------------
    fun draw(
        mvpMatrix: FloatArray,
        textureId: Int,
        vertexBuffer: FloatBuffer,
        indexBuffer: ShortBuffer,
        quadCount: Int
    ) {
        OpenGLHelper.ensureDefaultVertexState("UnionMaskShader")
        GLES20.glUseProgram(program)
        val mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0)

        // The atlas is bound to texture unit 0 and uTexture is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        val texLoc = GLES20.glGetUniformLocation(program, "uTexture")
        GLES20.glUniform1i(texLoc, 0)

        // Locations are looked up on every call; a location of -1, as for an attribute the linker
        // dropped, skips that attribute's setup and teardown.
        val aPos = GLES20.glGetAttribLocation(program, "aPosition")
        val aTex = GLES20.glGetAttribLocation(program, "aTexCoord")
        val aGlyphAlphaLoc = GLES20.glGetAttribLocation(program, "aGlyphAlpha")
        if (aPos >= 0) GLES20.glEnableVertexAttribArray(aPos)
        if (aTex >= 0) GLES20.glEnableVertexAttribArray(aTex)

        // 8 float/顶点，stride 32B
        val stride = 8 * 4
        // With a 32-byte stride, buffer positions 0, 2 and 7 select floats 0-1, 2-3 and 7 of each
        // vertex, so vertex n's alpha sits at float 8n+7; floats 4 to 6 are not read here.
        if (aPos >= 0) {
            vertexBuffer.position(0)
            GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer)
        }
        if (aTex >= 0) {
            vertexBuffer.position(2)
            GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer)
        }
        if (aGlyphAlphaLoc >= 0) {
            GLES20.glEnableVertexAttribArray(aGlyphAlphaLoc)
            vertexBuffer.position(7)
            GLES20.glVertexAttribPointer(aGlyphAlphaLoc, 1, GLES20.GL_FLOAT, false, stride, vertexBuffer)
        }

        indexBuffer.position(0)
        // Each quad is two triangles, so quadCount 3 draws 18 indices; indices are unsigned
        // shorts, so only vertices 0 to 65535 can be addressed.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, quadCount * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)

        // The attributes enabled above are disabled again so later draws in the same context don't
        // read from this vertexBuffer.
        if (aPos >= 0) GLES20.glDisableVertexAttribArray(aPos)
        if (aTex >= 0) GLES20.glDisableVertexAttribArray(aTex)
        if (aGlyphAlphaLoc >= 0) GLES20.glDisableVertexAttribArray(aGlyphAlphaLoc)
    }

    /**
     * Deletes the program and zeroes the field, so a second call does nothing.
     */
    fun release() {
        if (program != 0) { GLES20.glDeleteProgram(program); program = 0 }
    }
}
