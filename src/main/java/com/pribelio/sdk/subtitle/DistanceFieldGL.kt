package com.pribelio.sdk.subtitle

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Shared GL helpers for the distance-field subtitle renderers: the fullscreen
 * quad and the shader compile/link plumbing.
 */
internal object DistanceFieldGL {

    /** Fullscreen quad in NDC space (pos x,y, triangle strip order). */
    val fullscreenQuad: FloatBuffer by lazy {
        val v = floatArrayOf(
            // x,    y
            -1f, -1f,  // bottom-left
            -1f,  1f,  // top-left
             1f, -1f,  // bottom-right
             1f,  1f   // top-right
        )
        // Four bytes per float, so 8 values make 32 bytes, in native order as GL expects. flip()
        // sets position 0 and limit 8 so reads start at the first vertex.
        ByteBuffer.allocateDirect(v.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(v)
            .also { it.flip() }
    }

    fun link(vertex: Int, fragment: Int, tag: String): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        // Attached shaders are freed together with the program.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)

        val status = intArrayOf(0)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // On failure the program is deleted before throwing.
        if (status[0] == 0) {
            val info = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw RuntimeException("DistanceField program link failed ($tag): $info")
        }
        return program
    }

    fun loadShader(type: Int, code: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, code)
        GLES20.glCompileShader(shader)

        val status = intArrayOf(0)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A failed shader is deleted, so no handle leaks out with the exception.
        if (status[0] == 0) {
            val info = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("DistanceField shader compile failed (type=$type): $info")
        }
        return shader
    }
}
