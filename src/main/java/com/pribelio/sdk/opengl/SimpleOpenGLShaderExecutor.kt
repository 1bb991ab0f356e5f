package com.pribelio.sdk.opengl

import android.graphics.Color
import android.opengl.GLES20

import com.pribelio.sdk.core.RenderSize

/**
 * 支持任意 Shader 的纹理处理执行器
 */
class SimpleOpenGLShaderExecutor(
    private val shaderExecutor: OpenGLShaderExecutor
) {
    /**
     * Every call here issues GL work, so it must run on the thread where this helper's GL context
     * is current.
     */
    private val glHelper = shaderExecutor.glHelper
    
    /**
     * Zero means no internal texture yet; cachedWidth and cachedHeight hold the size it was
     * allocated at.
     */
    private var outputTexture: Int = 0
    private var cachedWidth: Int = 0
    private var cachedHeight: Int = 0

    /**
     * Reallocates only on first use or a size change, so a texture id returned earlier is deleted
     * once a different size is requested.
     */
    private fun ensureOutputTexture(width: Int, height: Int) {
        if (cachedWidth != width || cachedHeight != height || outputTexture == 0) {
            if (outputTexture != 0) {
                glHelper.deleteTexture(outputTexture)
                outputTexture = 0
            }
            outputTexture = glHelper.createTexture(width, height)
            cachedWidth = width
            cachedHeight = height
        }
    }

    /**
     * 便捷接口：自动绑定 uTexture 并绘制全屏四边形
     */
    fun processTexture(
        inputTextureId: Int,
        width: Int,
        height: Int,
        vertexShader: String,
        fragmentShader: String,
        textureUniformName: String = "uTexture",
        cacheKey: String? = null,
        block: OpenGLShaderExecutor.ShaderContext.() -> Unit = {}
    ): Int {
        // Binds the input under textureUniformName after the default uTexture binding, then runs
        // block and draws one quad, so block only needs to set extra uniforms.
        return processTexture(
            inputTextureId,
            width,
            height,
            vertexShader,
            fragmentShader,
            cacheKey
        ) {
            setTexture(textureUniformName, GLES20.GL_TEXTURE0, inputTextureId)
            block(this)
            drawQuad()
        }
    }

    /**
     * 便捷接口（自定义输出纹理）：自动绑定输入纹理并绘制全屏四边形
     */
    fun processTexture(
        inputTextureId: Int,
        outputTextureId: Int,
        width: Int,
        height: Int,
        vertexShader: String,
        fragmentShader: String,
        textureUniformName: String = "uTexture",
        cacheKey: String? = null,
        block: OpenGLShaderExecutor.ShaderContext.() -> Unit = {}
    ): Int {
        return processTexture(
            inputTextureId,
            outputTextureId,
            width,
            height,
            vertexShader,
            fragmentShader,
            cacheKey
        ) {
            setTexture(textureUniformName, GLES20.GL_TEXTURE0, inputTextureId)
            block(this)
            drawQuad()
        }
    }

    /**
     * 使用自定义 Shader 处理纹理
     * @param inputTextureId 输入纹理 ID
     * @param width 输出宽度
     * @param height 输出高度
     * @param vertexShader 顶点着色器代码
     * @param fragmentShader 片段着色器代码
     * @param cacheKey 可选的 Shader 缓存键（如果为 null，则基于 hashCode 生成）
     * @param block 额外的 uniform 设置回调
     * @return 输出纹理 ID
     */
    fun processTexture(
        inputTextureId: Int,
        width: Int,
        height: Int,
        vertexShader: String,
        fragmentShader: String,
        cacheKey: String? = null,
        block: OpenGLShaderExecutor.ShaderContext.() -> Unit
    ): Int {
        ensureOutputTexture(width, height)

        // 获取或创建 Shader
        val key = cacheKey ?: "simple_shader_${vertexShader.hashCode()}_${fragmentShader.hashCode()}"
        // Without cacheKey the key is built from both source hash codes, e.g.
        // simple_shader_123_456, so the same sources reuse one program.
        val program = shaderExecutor.getOrCreateProgram(key, vertexShader, fragmentShader)

        // 绑定 FBO
        glHelper.globalFbo.bind(outputTexture, RenderSize(width, height))
        // Cleared after binding so pixels the shader does not write come out fully transparent
        // instead of keeping the previous frame.
        glHelper.clearColor(Color.TRANSPARENT)

        // 执行 Shader
        shaderExecutor.useProgram(program) {
            // 默认设置 uTexture（如果 shader 使用）
            setTexture("uTexture", GLES20.GL_TEXTURE0, inputTextureId)
            // Nothing is drawn in this overload unless block calls drawQuad; only the convenience
            // overloads draw for you.
            block(this)
        }

        // Unbound so later rendering does not keep writing into the output texture.
        glHelper.globalFbo.unbind()

        return outputTexture
    }

    /**
     * 使用自定义 Shader 处理纹理（自定义输出纹理）
     * @param inputTextureId 输入纹理 ID
     * @param outputTextureId 输出纹理 ID（如果为 0，则使用内部管理的纹理）
     * @param width 输出宽度
     * @param height 输出高度
     * @param vertexShader 顶点着色器代码
     * @param fragmentShader 片段着色器代码
     * @param cacheKey 可选的 Shader 缓存键
     * @param block 自定义 uniform 设置回调
     * @return 输出纹理 ID
     */
    fun processTexture(
        inputTextureId: Int,
        outputTextureId: Int,
        width: Int,
        height: Int,
        vertexShader: String,
        fragmentShader: String,
        cacheKey: String? = null,
        block: OpenGLShaderExecutor.ShaderContext.() -> Unit
    ): Int {
        // A nonzero outputTextureId belongs to the caller and is never resized or deleted here;
        // zero falls back to the internal texture.
        val targetTexture = if (outputTextureId != 0) {
            outputTextureId
        } else {
            ensureOutputTexture(width, height)
            outputTexture
        }

        // 获取或创建 Shader
        val key = cacheKey ?: "simple_shader_${vertexShader.hashCode()}_${fragmentShader.hashCode()}"
        val program = shaderExecutor.getOrCreateProgram(key, vertexShader, fragmentShader)

        // 绑定 FBO
        glHelper.globalFbo.bind(targetTexture, RenderSize(width, height))
        glHelper.clearColor(Color.TRANSPARENT)

        // 执行 Shader
        shaderExecutor.useProgram(program) {
            // 默认设置 uTexture（如果 shader 使用）
            setTexture("uTexture", GLES20.GL_TEXTURE0, inputTextureId)
            block(this)
        }

        glHelper.globalFbo.unbind()

        return targetTexture
    }

    /**
     * Deletes only the internal texture, never one passed as outputTextureId. Sizes go back to
     * zero so the next call allocates again.
     */
    fun release() {
        if (outputTexture != 0) {
            glHelper.deleteTexture(outputTexture)
            outputTexture = 0
        }
        cachedWidth = 0
        cachedHeight = 0
    }
}
