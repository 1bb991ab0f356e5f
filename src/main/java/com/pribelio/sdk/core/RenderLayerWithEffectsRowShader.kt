/*
 * Binds a source frame's texture and passes a 3x3 matrix to the shader as three row uniforms, then
 * draws. The matrix is read in row-major order and must contain at least nine values.
 */
package com.pribelio.sdk.core

import android.opengl.GLES20
import com.pribelio.sdk.opengl.OpenGLShaderExecutor.ShaderContext

internal class RenderLayerWithEffectsRowShader(
    private val sourceFrame: VideoFrame,
    private val matrix: FloatArray
) : Function1<ShaderContext, Unit> {
    override fun invoke(shaderContext: ShaderContext) {
        shaderContext.setTexture(
            "uTexture",
            GLES20.GL_TEXTURE0,
            sourceFrame.textureId
        )
        // For example, the identity array [1,0,0,0,1,0,0,0,1] gives row0=(1,0,0), row1=(0,1,0) and
        // row2=(0,0,1).
        shaderContext.setUniform(
            "row0",
            matrix[0],
            matrix[1],
            matrix[2]
        )
        shaderContext.setUniform(
            "row1",
            matrix[3],
            matrix[4],
            matrix[5]
        )
        shaderContext.setUniform(
            "row2",
            matrix[6],
            matrix[7],
            matrix[8]
        )
        shaderContext.drawQuad()
    }
}
