/*
 * Compiles a fixed vertex and fragment shader pair into one GL program that draws batches of
 * textured quads with an overall alpha. compile() must succeed before draw() or use(), and it
 * stores the program and both shader handles in fields. draw() binds the program through use(),
 * then sets the matrix, texture unit 0, alpha and the interleaved vertex attributes, and issues
 * one indexed draw. release() deletes whatever handles are nonzero.
 */
package com.pribelio.sdk.opengl

import android.opengl.GLES20

import java.nio.Buffer
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * 简单的纹理着色器，用于绘制带透明度的纹理四边形
 */
class SimpleTextureShader {
    private var vertexShader = 0
    private var fragmentShader = 0
    private var program = 0

    private val vertexShaderCode = """
        attribute vec4 aPosition;
        attribute vec2 aTexCoord;
        varying vec2 vTexCoord;
        uniform mat4 uMVPMatrix;
        void main() {
            gl_Position = uMVPMatrix * vec4(aPosition.xy, 0.0, 1.0);
            vTexCoord = aTexCoord;
        }
    """.trimIndent()

    /**
     * The output is premultiplied and then scaled by uAlpha: a texel (1,0,0,0.5) with uAlpha 0.5
     * becomes (0.5,0,0,0.5) and then (0.25,0,0,0.25).
     */
    private val fragmentShaderCode = """
        precision mediump float;
        varying vec2 vTexCoord;
        uniform sampler2D uTexture;
        uniform float uAlpha;

        void main() {
            vec4 color = texture2D(uTexture, vTexCoord);
            // Convert to Premultiplied Alpha for correct blending
            gl_FragColor = vec4(color.rgb * color.a, color.a) * uAlpha;
        }
    """.trimIndent()

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        
        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        // A status of zero means compilation failed, so the shader object is deleted before
        // throwing and no handle is returned.
        if (compileStatus[0] == 0) {
            val infoLog = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("SimpleTextureShader compilation failed (type=$type): $infoLog")
        }
        return shader
    }

    fun compile() {
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)

        program = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
            
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(it, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // On link failure only the program is deleted; the two shader handles stay in their
            // fields until release() deletes them.
            if (linkStatus[0] == 0) {
                val infoLog = GLES20.glGetProgramInfoLog(it)
                GLES20.glDeleteProgram(it)
                throw RuntimeException("SimpleTextureShader program link failed: $infoLog")
            }
        }
    }

    /**
     * vertexBuffer is read with a 24-byte stride, six floats per vertex. Position is floats 0–1
     * and the texture coordinate is floats 2–3. indexBuffer must hold six short indices per quad.
     */
    fun draw(
        mvpMatrix: FloatArray,
        textureId: Int,
        vertexBuffer: FloatBuffer,
        indexBuffer: ShortBuffer,
        quadCount: Int,
        alpha: Float = 1.0f
    ) {
        use()

        // Set MVP Matrix
        val mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)

        // Set Texture
        val textureHandle = GLES20.glGetUniformLocation(program, "uTexture")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(textureHandle, 0)

        // Set Alpha
        val alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha")
        GLES20.glUniform1f(alphaHandle, alpha)

        // Vertex Attributes
        val positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord")

        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glEnableVertexAttribArray(texCoordHandle)

        (vertexBuffer as Buffer).position(0)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 24, vertexBuffer)
        
        (vertexBuffer as Buffer).position(2)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 24, vertexBuffer)

        // Draw
        (indexBuffer as Buffer).position(0)
        // Two triangles per quad need six indices, so with quadCount 3 the call reads 18 indices
        // starting at position 0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, quadCount * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)

        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    /**
     * Each handle is deleted only if it is nonzero and is then reset to 0, so a second release()
     * call does nothing.
     */
    fun release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program)
            program = 0
        }
        if (vertexShader != 0) {
            GLES20.glDeleteShader(vertexShader)
            vertexShader = 0
        }
        if (fragmentShader != 0) {
            GLES20.glDeleteShader(fragmentShader)
            fragmentShader = 0
        }
    }

    fun use() {
        OpenGLHelper.ensureDefaultVertexState("SimpleTextureShader")
        GLES20.glUseProgram(program)
    }
}
