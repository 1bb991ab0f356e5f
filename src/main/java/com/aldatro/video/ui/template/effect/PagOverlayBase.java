package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Lays a PAG animation over the frame; subclasses choose the animation's progress for each frame
 * (a negative progress hides it).
 */
abstract class PagOverlayBase extends ShaderFilter {
    final PagTexture pag;
    private int overlayLocation;
    private int opacityLocation;

    PagOverlayBase(String pagPath) {
        super(OverlayShaders.OVERLAY);
        pag = new PagTexture(pagPath);
    }

    abstract double progressAt(NvsCustomVideoFx.RenderContext context);

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        double progress = progressAt(context);
        int texture = progress < 0 ? 0 : pag.render(progress, context.outputVideoFrame.width, context.outputVideoFrame.height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(overlayLocation, 22);
        GLES20.glUniform1f(opacityLocation, texture > 0 ? 1f : 0f);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        overlayLocation = GLES20.glGetUniformLocation(program, "overlayTexture");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
    }

    @Override
    public void onCleanup() {
        pag.release();
        super.onCleanup();
    }
}
