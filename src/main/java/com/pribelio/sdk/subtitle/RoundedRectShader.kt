/*
 * Draws a filled rectangle with rounded corners through an OpenGL ES 2.0 program whose fragment
 * shader measures each fragment's signed distance to the rectangle edge and turns it into
 * antialiased coverage. compile must run with a current GL context before draw, since it builds
 * both shaders, links them and stores the program id that use, draw and release all share. Each
 * draw looks up its uniforms by name, sets size, radius, color and alpha, binds two floats per
 * vertex and draws six indices. The output color is premultiplied by coverage and alpha.
 */
package com.pribelio.sdk.subtitle

import android.graphics.Color
import android.opengl.GLES20
import com.pribelio.sdk.opengl.OpenGLHelper
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * Shader for drawing rounded rectangles using SDF.
 */
class RoundedRectShader {
    
    /**
     * Holds 0 until compile links successfully, because the linked id is only assigned after the
     * link check passes.
     */
    private var program: Int = 0
    private var vertexShader: Int = 0
    private var fragmentShader: Int = 0
    
    /**
     * vPos is the untransformed xy of aPosition, so vertex coordinates must be centered on the
     * rectangle and in the same units as the width and height passed to draw, or the distance
     * field will not line up with the quad.
     */
    private val vertexShaderCode = """
        attribute vec4 aPosition;
        uniform mat4 uMVPMatrix;
        uniform vec2 uRectSize;
        
        varying vec2 vPos;
        
        void main() {
            gl_Position = uMVPMatrix * aPosition;
            // Pass local position to fragment shader (assuming aPosition is relative to center)
            vPos = aPosition.xy;
        }
    """.trimIndent()
    
    /**
     * With uRectSize 100x40 and uRadius 30, halfSize is (50,20), so r clamps to 20 and the short
     * sides become full semicircles; at dist 0 the smoothstep gives 0.5, so edge pixels get half
     * coverage.
     */
    private val fragmentShaderCode = """
        precision mediump float;
        
        varying vec2 vPos;
        
        uniform vec4 uColor;
        uniform vec2 uRectSize; // Width, Height
        uniform float uRadius;
        uniform float uAlpha;
        
        // Signed Distance Function for Box (r=0)
        float sdBox(vec2 p, vec2 b) {
            vec2 d = abs(p) - b;
            return length(max(d, 0.0)) + min(max(d.x, d.y), 0.0);
        }
        
        // Signed Distance Function for Rounded Box
        // b is the box half-extents (including radius logic)
        // r is radius
        // To match sdBox when r=0, we use q = abs(p) - b + r;
        float sdRoundedBox(vec2 p, vec2 b, float r) {
            vec2 q = abs(p) - b + r;
            return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
        }
        
        void main() {
            vec2 halfSize = uRectSize / 2.0;
            // If radius is too large, clamp it
            float r = clamp(uRadius, 0.0, min(halfSize.x, halfSize.y));
            
            float dist;
            if (r <= 0.5) {
                // Use pure box SDF for very small radius to avoid precision issues
                dist = sdBox(vPos, halfSize);
            } else {
                dist = sdRoundedBox(vPos, halfSize, r);
            }
            
            // AA
            float alpha = 1.0 - smoothstep(-0.5, 0.5, dist);
            
            // Calculate final alpha for premultiplied alpha blending
            float finalAlpha = uColor.a * alpha * uAlpha;
            // Output premultiplied alpha: RGB should be multiplied by finalAlpha
            gl_FragColor = vec4(uColor.rgb * finalAlpha, finalAlpha);
        }
    """.trimIndent()
    
    /**
     * If compilation fails, the shader is deleted and a RuntimeException carrying the info log is
     * thrown, so compile stops before any program is created.
     */
    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        
        // Check shader compilation status
        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        if (compileStatus[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException(
                "RoundedRectShader compilation failed (type=$type): $log"
            )
        }
        return shader
    }
    
    fun compile() {
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
        
        // Linking into a local id keeps the program field unchanged when the link fails; the
        // failed program is deleted before throwing.
        val tempProgram = GLES20.glCreateProgram()
        GLES20.glAttachShader(tempProgram, vertexShader)
        GLES20.glAttachShader(tempProgram, fragmentShader)
        GLES20.glLinkProgram(tempProgram)
        
        // Check linking status
        val linkStatus = IntArray(1)
        GLES20.glGetProgramiv(tempProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)
        if (linkStatus[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(tempProgram)
            GLES20.glDeleteProgram(tempProgram)
            throw RuntimeException(
                "RoundedRectShader program link failed: $log"
            )
        }
        
        program = tempProgram
    }
    
    fun use() {
        // Reset vertex state to defaults before drawing
        OpenGLHelper.ensureDefaultVertexState("RoundedRectShader")
        GLES20.glUseProgram(program)
    }
    
    fun draw(
        mvpMatrix: FloatArray,
        vertexBuffer: FloatBuffer,
        indexBuffer: ShortBuffer,
        width: Float,
        height: Float,
        color: Int,
        radius: Float,
        globalAlpha: Float
    ) {
        use()
        
        // Uniforms
        val matrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0)
        
        val sizeHandle = GLES20.glGetUniformLocation(program, "uRectSize")
        GLES20.glUniform2f(sizeHandle, width, height)
        
        val radiusHandle = GLES20.glGetUniformLocation(program, "uRadius")
        GLES20.glUniform1f(radiusHandle, radius)
        
        val alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha")
        GLES20.glUniform1f(alphaHandle, globalAlpha)
        
        val colorHandle = GLES20.glGetUniformLocation(program, "uColor")
        // Channels go from 0..255 to 0..1; for 0x80FF0000 this gives r=1, g=0, b=0 and a≈0.502.
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f
        val a = Color.alpha(color) / 255f
        GLES20.glUniform4f(colorHandle, r, g, b, a)
        
        // Attributes
        val positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        // A negative location means aPosition is not active in the linked program, so enabling,
        // pointing and disabling are all skipped.
        if (positionHandle >= 0) {
            GLES20.glEnableVertexAttribArray(positionHandle)
        }
        
        if (positionHandle >= 0) {
            vertexBuffer.position(0)
            // Only two floats per vertex are read, but the 24-byte stride steps six floats per
            // vertex, so each record in vertexBuffer must span six floats with x and y first.
            GLES20.glVertexAttribPointer(
                positionHandle, 2,
                GLES20.GL_FLOAT, false,
                24, // Stride: 24 bytes
                vertexBuffer
            )
        }
        
        indexBuffer.position(0)
        // Exactly six indices are drawn, which is two triangles, so indexBuffer must hold at least
        // six unsigned shorts from position 0.
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES, 6,
            GLES20.GL_UNSIGNED_SHORT, indexBuffer
        )
        
        // Disabling the array afterwards stops later draws from reading this client-side buffer.
        if (positionHandle >= 0) {
            GLES20.glDisableVertexAttribArray(positionHandle)
        }
    }
    
    /**
     * Deletes the program and both shaders; it needs the same GL context that compile used.
     */
    fun release() {
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
    }
}
