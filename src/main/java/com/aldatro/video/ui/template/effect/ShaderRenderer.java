/*
 * Renders one frame of a custom video effect with an OpenGL ES 2.0 program built from a vertex and
 * a fragment shader source. The program is compiled lazily, on preload or on the first render, and
 * its uniform locations are cached. Each render sets the common uniforms, calls the subclass's
 * applyUniforms and draws the input frame as a full-screen quad into the output texture. When a
 * start time and a duration are both set, frames outside that window go to a passthrough delegate
 * instead. onInit must come before rendering because it allocates the vertex buffer.
 */
package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;
import android.util.Log;

import com.meicam.sdk.NvsCustomVideoFx;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class ShaderRenderer implements NvsCustomVideoFx.Renderer {
    protected final String tag = ShaderRenderer.class.getSimpleName();
    /**
     * 0 means no program yet; ensureProgram builds it, and onCleanup resets it to 0 so the next
     * render rebuilds it.
     */
    private int program = 0;
    private String fragmentSource;
    private String vertexSource;

    private FloatBuffer vertexBuffer;
    /**
     * Four vertices of x, y, s, t, rewritten every frame and copied into vertexBuffer.
     */
    private float[] vertexCoords = new float[16];

    private int positionAttrib;
    private int texCoordAttrib;
    private int iTimeUniform;
    private int inputTextureUniform;
    private int inputWidthUniform;
    private int inputHeightUniform;
    private int timeUniform;
    private int durationUniform;
    private int animationTimeUniform;
    /**
     * Sent as animationTime on every frame; only this initial 2.0 is ever assigned.
     */
    private float animationTime = 2.0f;
    /**
     * -1 in either field disables the time window, so no frame is sent to the delegate.
     */
    private long startTime = -1;
    private long duration = -1;
    /**
     * Receives the init, preload and cleanup calls alongside this renderer and draws the frames
     * that fall outside the window.
     */
    private PassthroughRenderer delegate;

    public ShaderRenderer(String vertexSource, String frgSource) {
        fragmentSource = addDefaultPrecision(frgSource);
        this.vertexSource = vertexSource;
        delegate=new PassthroughRenderer();
    }

    private boolean ensureProgram() {
        // If compiling or linking fails, program stays 0 and the next call tries again, so a
        // failing shader is rebuilt on each render.
        if (program != 0) return true;
        program = createProgram(vertexSource, fragmentSource);
        if (program == 0) return false;

        positionAttrib = GLES20.glGetAttribLocation(program, "v_position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputWidthUniform = GLES20.glGetUniformLocation(program, "inputWidth");
        inputHeightUniform = GLES20.glGetUniformLocation(program, "inputHeight");
        timeUniform = GLES20.glGetUniformLocation(program, "time");
        iTimeUniform = GLES20.glGetUniformLocation(program, "iTime");
        durationUniform = GLES20.glGetUniformLocation(program, "duration");
        animationTimeUniform = GLES20.glGetUniformLocation(program, "animationTime");

        // Subclass lookups run only after the common ones and only with a linked program.
        fetchUniformLocations(program);

        return true;
    }

    private String addDefaultPrecision(String source) {
        // Matching is on the exact text shown. When both lines are missing, the sampler line ends
        // up first because it is prepended last.
        if (!source.contains("precision mediump float;")) {
            source = "precision mediump float; \n" + source;
        }
        if (!source.contains("uniform sampler2D inputImageTexture;")) {
            source = "uniform sampler2D inputImageTexture; \n" + source;
        }

        return source;
    }

    // 效果时间窗口之外的帧交由直通渲染器绘制
    private boolean renderOutsideEffectWindow(NvsCustomVideoFx.RenderContext context){
        // Example: with start 1,000,000 and duration 2,000,000, an effectTime of 500,000 or
        // 3,500,000 goes to the delegate, while 1,000,000 through 3,000,000 inclusive are shaded.
        if (startTime!=-1&&duration!=-1&&(context.effectTime<startTime||context.effectTime>duration+startTime)){
            if (delegate!=null){
                delegate.onRender(context);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInit() {
        delegate.onInit();
        // 16 floats of 4 bytes each, held in a direct buffer in native byte order as client-side
        // vertex arrays need.
        vertexBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void onCleanup() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // The buffer is dropped too, so onInit must run again before another render.
        vertexBuffer = null;
        delegate.onCleanup();
    }

    @Override
    public void onPreloadResources() {
        delegate.onPreloadResources();
        // Builds the program ahead of the first frame; a failure here is retried on render.
        ensureProgram();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        // 保证绘制所需的资源
        if (!ensureProgram()) {
            // Without a program nothing is drawn for this frame.
            return;
        }
        if (renderOutsideEffectWindow(renderContext)) return;
        // 绑定输出纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderContext.outputVideoFrame.texId);
        // 设置纹理过滤模式，使用近邻过滤
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        // 绑定到帧缓冲
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderContext.outputVideoFrame.texId, 0);

        // The viewport spans the whole output frame, which is cleared to opaque black before
        // drawing.
        GLES20.glViewport(0, 0, renderContext.outputVideoFrame.width, renderContext.outputVideoFrame.height);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE28);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderContext.inputVideoFrame.texId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glUniform1i(inputTextureUniform, 28);

        GLES20.glUniform1f(inputWidthUniform, renderContext.inputVideoFrame.width);
        GLES20.glUniform1f(inputHeightUniform, renderContext.inputVideoFrame.height);

        // Effect length in seconds, e.g. start 2,000,000 and end 5,000,000 give 3.0.
        GLES20.glUniform1f(durationUniform, (renderContext.effectEndTime - renderContext.effectStartTime) / 1000000f);
        GLES20.glUniform1f(animationTimeUniform, animationTime);
        if (renderContext.effectTime < renderContext.effectStartTime) {
            // effectTime 早于效果起始时间时，按其自身秒数加 1 计算
            GLES20.glUniform1f(timeUniform, (renderContext.effectTime / 1000000f) + 1.0f);
            GLES20.glUniform1f(iTimeUniform, (renderContext.effectTime / 1000000f) + 1.0f);
        } else {
            // Seconds since the effect start, e.g. effectTime 3,500,000 with start 2,000,000 gives
            // 1.5; time and iTime carry the same value.
            GLES20.glUniform1f(timeUniform, (renderContext.effectTime - renderContext.effectStartTime) / 1000000f);
            GLES20.glUniform1f(iTimeUniform, (renderContext.effectTime - renderContext.effectStartTime) / 1000000f);
        }

        // Runs with the program in use and after the common uniforms, so subclasses can bind
        // further textures and set their own values here.
        applyUniforms(renderContext);

        // Upside-down input swaps the t coordinates: the top-left vertex samples t = 0 instead of
        // 1.
        boolean isUpDown = renderContext.inputVideoFrame.isUpsideDownTexture;
        vertexCoords[0] = -1.f;
        vertexCoords[1] = 1.f;
        vertexCoords[2] = 0.f;
        vertexCoords[3] = isUpDown ? 0.f : 1.f;
        vertexCoords[4] = -1.f;
        vertexCoords[5] = -1.f;
        vertexCoords[6] = 0.f;
        vertexCoords[7] = isUpDown ? 1.f : 0.f;
        vertexCoords[8] = 1.f;
        vertexCoords[9] = 1.f;
        vertexCoords[10] = 1.f;
        vertexCoords[11] = isUpDown ? 0.f : 1.f;
        vertexCoords[12] = 1.f;
        vertexCoords[13] = -1.f;
        vertexCoords[14] = 1.f;
        vertexCoords[15] = isUpDown ? 1.f : 0.f;

        ((Buffer) vertexBuffer).position(0);
        // put moves the buffer position to 16, which is why the position is set to 0 before the
        // copy and again before the first pointer.
        vertexBuffer.put(vertexCoords);

        ((Buffer) vertexBuffer).position(0);
        // Stride is 16 bytes, one vertex of four floats. Positions read floats 0-1 of each vertex;
        // after the position moves to 2, texture coordinates read floats 2-3.
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
        ((Buffer) vertexBuffer).position(2);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 4 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        // Four vertices drawn as a strip (top-left, bottom-left, top-right, bottom-right) give two
        // triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        //从帧缓冲中移除输出纹理
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        // Called after the output texture is detached from the framebuffer.
        onFrameRendered(renderContext);
    }

    /**
     * 执行 renderer自定义参数，纹理的绑定。
     * @param renderContext
     */
    public abstract void applyUniforms(NvsCustomVideoFx.RenderContext renderContext);

    /**
     *  通过glGetUniformLocation 获得对应Uniform的某个id
     * @param program 绑定的program
     */
    public abstract void fetchUniformLocations(int program);

    /**
     * 帧渲染后
     * @param renderContext
     */
    public abstract void onFrameRendered(NvsCustomVideoFx.RenderContext renderContext);

    /**
     * glGetError returns a flag that may have been set by any earlier GL call, not only the one
     * named in op; any error is logged and then thrown.
     */
    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(tag, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Returns 0 on a compile failure, after logging the info log and deleting the shader.
     */
    protected int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(tag, "Could not compile shader " + shaderType + ":");
            Log.e(tag, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    protected int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(tag, "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(tag, "Could not link program: ");
            Log.e(tag, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Deleting after linking is allowed: GL keeps the shaders while they stay attached to the
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return program;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
