package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.edit.ProgressBarRenderer;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.shader.ProgressBlendShader;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * The progress bar layer over the whole timeline, redrawn by ProgressBarRenderer for each frame's
 * time.
 */
public class ProgressLayerFx extends ShaderFilter {
    private final ProgressLayer layer;
    private int texture;
    private int progressTextureLocation;

    public ProgressLayerFx(ProgressLayer layer) {
        super(ProgressBlendShader.getSource());
        this.layer = layer;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        Size size = new Size(context.outputVideoFrame.width, context.outputVideoFrame.height);
        texture = OverlayShaders.upload(ProgressBarRenderer.getInstance().renderFrame(layer, size,
                context.effectTime, context.effectEndTime - context.effectStartTime), texture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(progressTextureLocation, 22);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        progressTextureLocation = GLES20.glGetUniformLocation(program, "progressTexture");
    }

    @Override
    public void onCleanup() {
        GlPrograms.deleteTexture(texture);
        texture = 0;
        super.onCleanup();
    }
}
