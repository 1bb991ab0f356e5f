package com.pribelio.sdk.opengl

import android.opengl.GLES20
import android.opengl.Matrix
import com.pribelio.sdk.utils.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.ConcurrentHashMap

/**
 * Executes shader operations and caches shader programs together with their
 * uniform and attribute locations.
 */
class OpenGLShaderExecutor(
    val glHelper: OpenGLHelper
) {

    inner class ShaderContext(
        val program: Int,
        val executor: OpenGLShaderExecutor
    ) {
        fun setTexture(name: String, textureUnit: Int = GLES20.GL_TEXTURE0, textureId: Int? = null) {
            // Calculate the actual texture unit (a plain unit index is offset by GL_TEXTURE0)
            var actualTextureUnit = textureUnit
            // Accepts a plain unit index or a GL_TEXTURE* constant: 2 becomes GL_TEXTURE2, and the
            // sampler then receives 2, not the enum value.
            if (actualTextureUnit < GLES20.GL_TEXTURE0) {
                actualTextureUnit += GLES20.GL_TEXTURE0
            }

            val textureLocation = getUniformLocation(name)
            if (textureLocation >= 0) {
                if (textureId != null) {
                    // Texture 0 is the default texture object, so it is rejected rather than
                    // bound.
                    if (textureId == 0) {
                        Logger.e(TAG, "Invalid texture ID (0) for uniform '$name'")
                        throw IllegalArgumentException("Invalid texture ID (0) for uniform '$name'")
                    }

                    // Calculate texture unit index (GL_TEXTURE0 = 0, GL_TEXTURE1 = 1, etc.)
                    val textureUnitIndex = actualTextureUnit - GLES20.GL_TEXTURE0
                    GLES20.glActiveTexture(actualTextureUnit)
                    if (glHelper.checkGLError("glActiveTexture")) {
                        throw RuntimeException("OpenGL error in glActiveTexture for uniform '$name'")
                    }

                    // Bind the texture to the active texture unit
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
                    if (glHelper.checkGLError("glBindTexture($textureId)")) {
                        throw RuntimeException("OpenGL error binding texture $textureId for uniform '$name'")
                    }

                    // Set the sampler uniform to the texture unit index
                    GLES20.glUniform1i(textureLocation, textureUnitIndex)
                    if (executor.glHelper.checkGLError("setTexture($name)")) {
                        throw RuntimeException("OpenGL error setting texture uniform '$name'")
                    }
                } else {
                    // If no texture ID provided, still set the uniform (assumes texture is already bound)
                    val textureUnitIndex = actualTextureUnit - GLES20.GL_TEXTURE0
                    // The unit is still activated so whatever is bound there is what the sampler
                    // reads.
                    GLES20.glActiveTexture(actualTextureUnit)
                    if (glHelper.checkGLError("glActiveTexture")) {
                        throw RuntimeException("OpenGL error in glActiveTexture for uniform '$name'")
                    }

                    // Set the sampler uniform to the texture unit index
                    GLES20.glUniform1i(textureLocation, textureUnitIndex)
                    if (executor.glHelper.checkGLError("setTexture($name)")) {
                        throw RuntimeException("OpenGL error setting texture uniform '$name'")
                    }
                }
            }
        }

        fun setUniform(name: String, value: Float) {
            val location = getUniformLocation(name)
            if (location >= 0) {
                // Double-check we're still using the correct program
                val currentProgram = IntArray(1)
                GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgram, 0)
                // Uniform calls apply to the program in use, so a mismatch throws instead of
                // writing into another program.
                if (currentProgram[0] != program) {
                    Logger.e(TAG, "Cannot set uniform '$name': program $program is not in use. Current: ${currentProgram[0]}")
                    throw IllegalStateException("Shader program $program is not currently in use")
                }

                GLES20.glUniform1f(location, value)
                executor.glHelper.checkGLError("setUniform($name, float)")
            }
        }

        fun setUniformFloat(name: String, value: Float) {
            setUniform(name, value)
        }

        fun setUniform(name: String, value1: Float, value2: Float) {
            val location = getUniformLocation(name)
            if (location >= 0) {
                GLES20.glUniform2f(location, value1, value2)
                executor.glHelper.checkGLError("setUniform($name, vec2)")
            }
        }

        fun setUniform(name: String, value1: Float, value2: Float, value3: Float) {
            val location = getUniformLocation(name)
            if (location >= 0) {
                GLES20.glUniform3f(location, value1, value2, value3)
                executor.glHelper.checkGLError("setUniform($name, vec3)")
            }
        }

        fun setUniform(name: String, value1: Float, value2: Float, value3: Float, value4: Float) {
            val location = getUniformLocation(name)
            if (location >= 0) {
                GLES20.glUniform4f(location, value1, value2, value3, value4)
                executor.glHelper.checkGLError("setUniform($name, vec4)")
            }
        }

        fun setUniform(name: String, value: Int) {
            val location = getUniformLocation(name)
            if (location >= 0) {
                GLES20.glUniform1i(location, value)
                executor.glHelper.checkGLError("setUniform($name, int)")
            }
        }

        fun setUniform(name: String, matrix: FloatArray, offset: Int = 0) {
            val location = getUniformLocation(name)
            if (location >= 0) {
                // Double-check we're still using the correct program
                val currentProgram = IntArray(1)
                GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgram, 0)
                if (currentProgram[0] != program) {
                    Logger.e(TAG, "Cannot set uniform '$name': program $program is not in use. Current: ${currentProgram[0]}")
                    throw IllegalStateException("Shader program $program is not currently in use")
                }

                // Expects 16 floats from offset; transpose must be false in OpenGL ES 2.0.
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, offset)
                executor.glHelper.checkGLError("setUniform($name, mat4)")
            }
        }

        fun setUniformFloatArray(name: String, values: FloatArray) {
            // An empty array returns before any location lookup or GL call.
            if (values.isEmpty()) return
            val location = getUniformLocation(name)
            if (location >= 0) {
                // Count is the element count, so a uniform float array of N entries takes N
                // values.
                GLES20.glUniform1fv(location, values.size, values, 0)
                executor.glHelper.checkGLError("setUniform($name, float[${values.size}])")
            }
        }

        fun setAttribute(name: String, buffer: FloatBuffer, size: Int, stride: Int = 0, offset: Int = 0) {
            val location = getAttributeLocation(name)
            if (location >= 0) {
                GLES20.glEnableVertexAttribArray(location)
                // glVertexAttribPointer reads a client buffer from its current position; byte
                // offset 8 becomes float position 2. The shared buffer keeps this position
                // afterwards.
                buffer.position(offset / 4) // Convert byte offset to float offset
                GLES20.glVertexAttribPointer(
                    location,
                    size,
                    GLES20.GL_FLOAT,
                    false,
                    stride,
                    buffer
                )
                executor.glHelper.checkGLError("setAttribute($name)")
            }
        }

        /**
         * Uploads a 4x4 identity, leaving positions untransformed.
         */
        fun setIdentityMVPMatrix(name: String = "uMVPMatrix") {
            val identity = FloatArray(16)
            Matrix.setIdentityM(identity, 0)
            setUniform(name, identity)
        }

        @JvmOverloads
        fun drawQuad(
            positionAttrib: String = "aPosition",
            texCoordAttrib: String = "aTexCoord",
            upsideDown: Boolean = false
        ) {
            val buffer = executor.getQuadVertexBuffer(upsideDown)
            // Interleaved x, y, u, v: stride is 16 bytes, and texture coordinates start 8 bytes
            // in.
            setAttribute(positionAttrib, buffer, 2, 4 * 4, 0) // stride = 4 floats * 4 bytes
            setAttribute(texCoordAttrib, buffer, 2, 4 * 4, 2 * 4) // stride = 4 floats * 4 bytes, offset = 2 floats * 4 bytes
            // Vertex order bottom-left, bottom-right, top-left, top-right forms two triangles
            // covering the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            executor.glHelper.checkGLError("drawQuad")
            // Disabled afterwards so later draws do not read this client buffer through stale
            // attribute arrays.
            disableAttribute(positionAttrib)
            disableAttribute(texCoordAttrib)
        }

        fun disableAttribute(name: String) {
            val location = getAttributeLocation(name)
            if (location >= 0) {
                GLES20.glDisableVertexAttribArray(location)
                executor.glHelper.checkGLError("disableAttribute($name)")
            }
        }

        fun getUniformLocation(name: String): Int {
            // A location of -1 is cached too, so a missing name is warned about once per program
            // and then skipped.
            val programUniforms = uniformLocationCache.getOrPut(program) { mutableMapOf() }
            return programUniforms.getOrPut(name) {
                val location = GLES20.glGetUniformLocation(program, name)
                if (location < 0) {
                    Logger.w(TAG, "Uniform '$name' not found in shader program $program")
                }
                location
            }
        }

        fun getAttributeLocation(name: String): Int {
            val programAttributes = attributeLocationCache.getOrPut(program) { mutableMapOf() }
            return programAttributes.getOrPut(name) {
                val location = GLES20.glGetAttribLocation(program, name)
                if (location < 0) {
                    Logger.w(TAG, "Attribute '$name' not found in shader program $program")
                }
                location
            }
        }
    }

    // Program cache: key -> program ID
    private val programCache = ConcurrentHashMap<String, Int>()
    
    // Uniform location cache: program ID -> (uniform name -> location)
    private val uniformLocationCache = ConcurrentHashMap<Int, MutableMap<String, Int>>()
    
    // Attribute location cache: program ID -> (attribute name -> location)
    private val attributeLocationCache = ConcurrentHashMap<Int, MutableMap<String, Int>>()
    
    // Current program tracking
    private var currentProgram: Int = 0

    private var quadVertexBuffer: FloatBuffer? = null
    private var quadVertexBufferUpsideDown: FloatBuffer? = null

    /**
     * Wrap a shader key with shader code hashes to ensure uniqueness
     */
    fun wrapKey(key: String, vertexShader: String, fragmentShader: String): String {
        // The same key with edited shader source gets a separate entry, e.g. "blur" with hashes 12
        // and -7 becomes "blur_12_-7".
        val vertexHash = vertexShader.hashCode()
        val fragmentHash = fragmentShader.hashCode()
        return "${key}_${vertexHash}_${fragmentHash}"
    }

    /**
     * Get or create a shader program from cache
     */
    fun getOrCreateProgram(
        key: String,
        vertexShader: String,
        fragmentShader: String
    ): Int {
        val wrappedKey = wrapKey(key, vertexShader, fragmentShader)
        val cached = programCache[wrappedKey]
        if (cached != null) {
            glHelper.clearGLErrors()
            // A handle from a lost or replaced GL context fails glIsProgram, so the entry is
            // rebuilt instead of returned. Pending errors are cleared first so they are not picked
            // up by later error checks.
            if (cached != 0 && GLES20.glIsProgram(cached)) {
                return cached
            }

            Logger.w(
                TAG,
                "Cached shader program $cached for '$key' is invalid in current GL context; recreating"
            )
            programCache.remove(wrappedKey)
            // GL may hand the same handle number to a new program, so locations cached under the
            // stale handle must not survive.
            uniformLocationCache.remove(cached)
            attributeLocationCache.remove(cached)
            if (currentProgram == cached) {
                currentProgram = 0
            }
        }

        val program = createShaderProgram(vertexShader, fragmentShader)
        // Another thread may have stored a different handle under this key meanwhile; put returns
        // it, and its cached locations are dropped.
        val previous = programCache.put(wrappedKey, program)
        // Drop cached locations of a replaced program handle to avoid stale locations.
        if (previous != null && previous != program) {
            uniformLocationCache.remove(previous)
            attributeLocationCache.remove(previous)
        }
        return program
    }

    /**
     * Create shader program directly (without caching)
     * Returns the program ID
     */
    fun createShaderProgram(
        vertexShader: String,
        fragmentShader: String
    ): Int {
        return glHelper.createShaderProgram(vertexShader, fragmentShader)
    }

    /**
     * Execute a block with a shader program bound
     */
    fun <T> useProgram(
        program: Int,
        block: ShaderContext.() -> T
    ): T {
        // This tracks what this executor last bound, not the GL state, so nested useProgram calls
        // restore the outer program when they return or throw.
        val previousProgram = currentProgram

        try {
            // Clear any existing GL errors first
            glHelper.clearGLErrors()
            ensureDefaultVertexState()

            // Use the program and verify it was successful
            GLES20.glUseProgram(program)
            if (glHelper.checkGLError("glUseProgram")) {
                throw RuntimeException("Failed to use shader program: $program")
            }

            // Recorded before the GL_CURRENT_PROGRAM check so the finally block sees the new value
            // even if the retry throws.
            currentProgram = program

            // Verify the program is actually in use
            val currentProgramCheck = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgramCheck, 0)
            if (currentProgramCheck[0] != program) {
                Logger.w(TAG, "Program $program is not actually in use. Current program: ${currentProgramCheck[0]}")
                // Try using it again
                GLES20.glUseProgram(program)
                if (glHelper.checkGLError("glUseProgram (retry)")) {
                    throw RuntimeException("Failed to use shader program: $program (retry failed)")
                }
            }

            return ShaderContext(program, this).block()
        } finally {
            // Restore previous program
            // IMPORTANT: Only restore if previousProgram is a valid program that's different
            // If previousProgram == program, we don't need to restore (it's the same)
            if (previousProgram != 0 && previousProgram != program) {
                // The outer program may have been deleted inside the block; binding a deleted
                // handle would raise a GL error, so 0 is bound instead.
                if (GLES20.glIsProgram(previousProgram)) {
                    GLES20.glUseProgram(previousProgram)
                    currentProgram = previousProgram
                } else {
                    // Previous program was deleted, just unbind
                    GLES20.glUseProgram(0)
                    currentProgram = 0
                }
                // Clear GL errors the restore may have raised
                glHelper.clearGLErrors()
            }
            // If previousProgram == program or 0, we don't need to restore anything
        }
    }

    fun deleteProgramById(program: Int) {
        // Linear scan of the cache; a handle that is not cached is still deleted, and its
        // locations are dropped.
        val key = programCache.entries.firstOrNull { it.value == program }?.key
        if (key != null) {
            deleteProgram(key)
        } else {
            // Even if not found, try to delete the program and clean up caches
            glHelper.deleteProgram(program)
            uniformLocationCache.remove(program)
            attributeLocationCache.remove(program)
            if (currentProgram == program) {
                currentProgram = 0
            }
        }
    }

    /**
     * Delete a cached shader program by key
     */
    private fun deleteProgram(key: String) {
        val program = programCache.remove(key)
        if (program != null) {
            glHelper.deleteProgram(program)
            uniformLocationCache.remove(program)
            attributeLocationCache.remove(program)
            if (currentProgram == program) {
                currentProgram = 0
            }
        }
    }

    /**
     * Clear all cached programs (call on release)
     */
    fun clearCache() {
        // ConcurrentHashMap iteration does not throw when deleteProgramById removes entries during
        // the loop.
        programCache.values.forEach { program ->
            deleteProgramById(program)
        }
        programCache.clear()
        uniformLocationCache.clear()
        attributeLocationCache.clear()
        currentProgram = 0
    }

    private fun ensureDefaultVertexState() {
        OpenGLHelper.ensureDefaultVertexState(TAG)
    }

    /**
     * Get or create the standard quad vertex buffer
     * Vertex format: x, y, u, v (position and texture coordinates)
     */
    @JvmOverloads
    fun getQuadVertexBuffer(upsideDown: Boolean = false): FloatBuffer {
        val buffer = if (upsideDown) quadVertexBufferUpsideDown else quadVertexBuffer
        if (buffer == null) {
            val vertices = if (upsideDown) {
                // Texture v is inverted relative to the regular quad: bottom vertices use v = 1
                // and top vertices use v = 0.
                floatArrayOf(
                    -1f, -1f, 0f, 1f, // Bottom-left vertex with flipped texture coordinates
                    1f, -1f, 1f, 1f, // Bottom-right vertex with flipped texture coordinates
                    -1f, 1f, 0f, 0f, // Top-left vertex with flipped texture coordinates
                    1f, 1f, 1f, 0f // Top-right vertex with flipped texture coordinates
                )
            } else {
                floatArrayOf(
                    -1f, -1f, 0f, 0f, // Bottom-left vertex
                    1f, -1f, 1f, 0f, // Bottom-right vertex
                    -1f, 1f, 0f, 1f, // Top-left vertex
                    1f, 1f, 1f, 1f // Top-right vertex
                )
            }
            // 4 vertices × 4 floats × 4 bytes = 64 bytes. The buffer is direct and in native order
            // so GL can read it as client memory.
            val newBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .apply {
                    put(vertices)
                    // Rewound after put so the first attribute setup starts at vertex 0.
                    position(0)
                }
            if (upsideDown) {
                quadVertexBufferUpsideDown = newBuffer
            } else {
                quadVertexBuffer = newBuffer
            }
            return newBuffer
        }
        return buffer
    }

    /**
     * Release all resources
     */
    fun release() {
        clearCache()
        // Both quad buffers are rebuilt lazily on the next getQuadVertexBuffer call.
        quadVertexBuffer = null
        quadVertexBufferUpsideDown = null
    }

    companion object {
        private const val TAG = "OpenGLShaderExecutor"
    }
}
