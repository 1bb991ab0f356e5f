package com.aldatro.video.ui.template.glbase;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.effect.EffectRegistry;
import com.aldatro.video.ui.template.effect.GlPrograms;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One offscreen shader pass: render draws an input texture through the fragment shader into a
 * target texture, which then stays in outputTexture for the next pass. The pass may own a texture
 * (ensureTexture, getTextureId) and a framebuffer with that texture attached (createFrameBuffer,
 * getFrameBufferId); render takes either as its target. Subclasses set their uniforms in
 * setUniforms and look them up in onProgramLinked. The framebuffer bound before render is bound
 * again after it, so a pass can run inside a video engine's render call.
 */
public class ShaderEffect {
    protected final String tag = getClass().getSimpleName();
    private final String vertexShader;
    private final String fragmentShader;

    protected int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private int inputTextureLocation;
    private int inputWidthLocation;
    private int inputHeightLocation;
    private int outputWidthLocation;
    private int outputHeightLocation;
    private FloatBuffer vertexBuffer;

    private int textureId = -1;
    int textureWidth;
    int textureHeight;
    private int frameBufferId = -1;
    /** True once createFrameBuffer made the framebuffer the target of this pass. */
    private boolean frameBufferTarget;

    /** The texture the last render drew into. */
    public int outputTexture;

    public ShaderEffect(String fragmentShader) {
        this(EffectRegistry.Companion.getDefaultVertexShader(), fragmentShader);
    }

    public ShaderEffect(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void initBuffer() {
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
    }

    /**
     * Compiles and links the program on the current GL context. A failed build leaves program 0,
     * and the next render tries again.
     */
    public void initialize() {
        if (program != 0) {
            return;
        }
        program = GlPrograms.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            return;
        }
        positionAttrib = GLES20.glGetAttribLocation(program, "v_position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputWidthLocation = GLES20.glGetUniformLocation(program, "inputWidth");
        inputHeightLocation = GLES20.glGetUniformLocation(program, "inputHeight");
        outputWidthLocation = GLES20.glGetUniformLocation(program, "outputWidth");
        outputHeightLocation = GLES20.glGetUniformLocation(program, "outputHeight");
        onProgramLinked(program);
    }

    public void init() {
        initBuffer();
        initialize();
    }

    /**
     * Makes this pass own a texture of the given size; a size change reallocates it.
     */
    public void ensureTexture(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (textureId <= 0 || width != textureWidth || height != textureHeight) {
            textureId = GlPrograms.allocTexture(textureId, width, height);
            textureWidth = width;
            textureHeight = height;
        }
    }

    public int getTextureId() {
        return textureId;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    /**
     * Sizes the owned texture and attaches it to the owned framebuffer, which render then takes as
     * a target by its id.
     */
    public void createFrameBuffer(int width, int height) {
        ensureTexture(width, height);
        ensureFrameBuffer();
        frameBufferTarget = true;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    private void ensureFrameBuffer() {
        if (frameBufferId <= 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBufferId = ids[0];
        }
    }

    /**
     * Draws inputTexture (of inputSize) into target at outputSize. target is a texture id, or this
     * pass's framebuffer id after createFrameBuffer, which draws into the owned texture.
     */
    public void render(int inputTexture, int target, Size inputSize, Size outputSize) {
        if (vertexBuffer == null) {
            initBuffer();
        }
        initialize();
        if (program == 0) {
            return;
        }
        int targetTexture = frameBufferTarget && target == frameBufferId ? textureId : target;
        int previous = GlPrograms.currentFrameBuffer();
        ensureFrameBuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, targetTexture, 0);
        GLES20.glViewport(0, 0, outputSize.getWidth(), outputSize.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glUniform1f(inputWidthLocation, inputSize.getWidth());
        GLES20.glUniform1f(inputHeightLocation, inputSize.getHeight());
        setUniforms(outputSize);
        GlPrograms.drawQuad(vertexBuffer, positionAttrib, texCoordAttrib, false);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous);
        outputTexture = targetTexture;
    }

    /**
     * Called on every render with the program in use; frameSize is the size drawn to.
     */
    public void setUniforms(Size frameSize) {
        GLES20.glUniform1f(outputWidthLocation, frameSize.getWidth());
        GLES20.glUniform1f(outputHeightLocation, frameSize.getHeight());
    }

    /**
     * Called once the program is linked, to look up uniform locations.
     */
    public void onProgramLinked(int program) {
    }

    public void releaseTexture() {
        GlPrograms.deleteTexture(textureId);
        textureId = -1;
        textureWidth = 0;
        textureHeight = 0;
    }

    public void release() {
        releaseTexture();
        if (frameBufferId > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        }
        frameBufferId = -1;
        frameBufferTarget = false;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        vertexBuffer = null;
    }
}
