package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.template.model.Rect;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Lays the texture of another track (Params, e.g. an effect video's frames captured by a
 * ShaderFilter) over the frame by a blend mode, inside Params' rect or over the whole frame.
 */
public class ShaderFx extends ShaderFilter {
    private final Params params;
    private int upperTextureLocation;
    private int blendModeLocation;
    private int rectLocation;

    public ShaderFx(String fragmentShader, Params params) {
        super(fragmentShader);
        this.params = params;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.getTextureId());
        GLES20.glUniform1i(upperTextureLocation, 22);
        GLES20.glUniform1i(blendModeLocation, params.getBlendMode());
        Rect rect = params.getRect() != null ? params.getRect() : new Rect();
        GLES20.glUniform4f(rectLocation, rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        upperTextureLocation = GLES20.glGetUniformLocation(program, "upperTexture");
        blendModeLocation = GLES20.glGetUniformLocation(program, "blendMode");
        rectLocation = GLES20.glGetUniformLocation(program, "rect");
    }

    public interface Params {
        int getHeight();

        int getBlendMode();

        int getWidth();

        int getTextureId();

        /** Where the texture goes (0..1 of the frame, top left origin); null for the whole frame. */
        Rect getRect();
    }
}
