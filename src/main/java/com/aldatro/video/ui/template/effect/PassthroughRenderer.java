package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.meicam.sdk.NvsCustomVideoFx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies the input frame unchanged into the output frame. ShaderRenderer hands it the frames that
 * fall outside its effect window.
 */
public class PassthroughRenderer implements NvsCustomVideoFx.Renderer {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private int inputTextureUniform;
    private FloatBuffer vertexBuffer;

    @Override
    public void onInit() {
        vertexBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void onCleanup() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        vertexBuffer = null;
    }

    @Override
    public void onPreloadResources() {
        ensureProgram();
    }

    private boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        program = GlPrograms.createProgram(EffectRegistry.Companion.getDefaultVertexShader(), FRAGMENT_SHADER);
        if (program == 0) {
            return false;
        }
        positionAttrib = GLES20.glGetAttribLocation(program, "v_position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        return true;
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        if (!ensureProgram()) {
            return;
        }
        if (vertexBuffer == null) {
            onInit();
        }
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderContext.outputVideoFrame.texId, 0);
        GLES20.glViewport(0, 0, renderContext.outputVideoFrame.width, renderContext.outputVideoFrame.height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderContext.inputVideoFrame.texId);
        GLES20.glUniform1i(inputTextureUniform, 0);
        GlPrograms.drawQuad(vertexBuffer, positionAttrib, texCoordAttrib, renderContext.inputVideoFrame.isUpsideDownTexture);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
    }
}
