/*
 * Smooths skin in the video. Each frame, the input is blurred in two passes, horizontal then
 * vertical, and a separate intensity stage reads the original frame. applyUniforms then binds the
 * vertical blur result to unit 23 and the intensity result to unit 24 for the smoothing shader.
 * onRender must fill these textures before calling super.onRender. The three stages are prepared
 * in onPreloadResources and onInit and released in onCleanup.
 */
package com.aldatro.video.ui.template.thinface;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.faceshape.BlurStepFilter;
import com.aldatro.video.ui.template.faceshape.IntensityFilter;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.meicam.sdk.NvsCustomVideoFx;

public class SmoothFaceRenderer extends ShaderFilter {
    private final VideoEffects.ThinFaceBigEye eye;
    private int smoothParamsLocation;
    /**
     * The two blur stages differ only in which constructor argument is nonzero; onRender feeds the
     * horizontal output into the vertical stage.
     */
    private final BlurStepFilter horizontalBlurStage = new BlurStepFilter(4.0f, 0.0f);
    private final BlurStepFilter verticalBlurStage = new BlurStepFilter(0.0f, 4.0f);
    private final IntensityFilter edgeDetectStage = new IntensityFilter();
    private int resolutionLocation;
    private int blurTextureLocation;
    private int edgeTextureLocation;

    public SmoothFaceRenderer(VideoEffects.ThinFaceBigEye eye) {
        super(FilterType.Companion.getSmoothFaceShader());
        this.eye = eye;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        // Smoothing strength is read from the settings on each call, so a change shows on the next
        // frame.
        GLES20.glUniform1f(smoothParamsLocation, eye.getSmoothFactor());
        // Frame size in pixels, sent as a vec2.
        GLES20.glUniform2f(resolutionLocation, context.inputVideoFrame.width, context.inputVideoFrame.height);

        // Binds the textures filled earlier in this frame's onRender.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE23);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, verticalBlurStage.getTextureId());
        GLES20.glUniform1i(blurTextureLocation, 23);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE24);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, edgeDetectStage.getTextureId());
        GLES20.glUniform1i(edgeTextureLocation, 24);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);

        smoothParamsLocation = GLES20.glGetUniformLocation(program, "params");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
        blurTextureLocation = GLES20.glGetUniformLocation(program, "blurTexture");
        edgeTextureLocation = GLES20.glGetUniformLocation(program, "edgeDetectionTexture");
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        horizontalBlurStage.release();
        verticalBlurStage.release();
        edgeDetectStage.release();
    }

    @Override
    public void onInit() {
        super.onInit();
        horizontalBlurStage.initBuffer();
        verticalBlurStage.initBuffer();
        edgeDetectStage.initBuffer();
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        horizontalBlurStage.initialize();
        verticalBlurStage.initialize();
        edgeDetectStage.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context) {
        Size sourceSize = new Size(context.inputVideoFrame.width, context.inputVideoFrame.height);
        horizontalBlurStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
        // All three stages render at the full source size.
        horizontalBlurStage.render(context.inputVideoFrame.texId, horizontalBlurStage.getTextureId(), sourceSize, sourceSize);
        verticalBlurStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
        verticalBlurStage.render(horizontalBlurStage.outputTexture, verticalBlurStage.getTextureId(), sourceSize, sourceSize);
        edgeDetectStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
        // Reads the original input frame, not the blurred one.
        edgeDetectStage.render(context.inputVideoFrame.texId, edgeDetectStage.getTextureId(), sourceSize, sourceSize);
        super.onRender(context);
    }
}
