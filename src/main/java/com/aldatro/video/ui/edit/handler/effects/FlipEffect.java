/*
 * Mirrors a frame by passing two flip flags from the asset's metadata to the flip shader as
 * integer uniforms. fetchUniformLocations looks up both slots by name, and applyUniforms uploads 1
 * or 0 for each axis.
 */
package com.aldatro.video.ui.edit.handler.effects;

import android.opengl.GLES20;

import com.aldatro.video.ui.edit.imagefix.ImageShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsCustomVideoFx;

public class FlipEffect extends ShaderFilter {
    private MediaAsset.Metadata metadata;
    private int flipXLocation;
    private int flipYLocation;

    public FlipEffect(MediaAsset.Metadata metadata) {
        super(ImageShaders.Companion.getFlipXYShader());
        this.metadata = metadata;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext renderContext) {
        super.applyUniforms(renderContext);
        // With null metadata no flip uniform is set, so the program keeps whatever values those
        // uniforms already hold.
        MediaAsset.Metadata current = this.metadata;
        if (current != null) {
            GLES20.glUniform1i(flipXLocation, current.flipX ? 1 : 0);
            GLES20.glUniform1i(flipYLocation, this.metadata.flipY ? 1 : 0);
        }
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        // A name missing from the shader yields -1, and OpenGL ES ignores glUniform calls at
        // location -1.
        flipXLocation = GLES20.glGetUniformLocation(programId, "flipX");
        flipYLocation = GLES20.glGetUniformLocation(programId, "flipY");
    }
}
