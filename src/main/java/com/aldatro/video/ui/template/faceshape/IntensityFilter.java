/*
 * Sends a caller-adjustable intensity and the frame width and height to its shader each time
 * uniforms are set. It uses locations cached when the program links.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

public class IntensityFilter extends ShaderEffect {
    public float intensity = 1;

    private int intensityLoc;
    private int frameWidthLoc;
    private int frameHeightLoc;

    public IntensityFilter(){
        super(FilterType.Companion.intensity());
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        // The public intensity field defaults to 1 and is read on every call, so a new value
        // applies the next time uniforms are set.
        GLES20.glUniform1f(intensityLoc, intensity);
        GLES20.glUniform1f(frameWidthLoc,   frameSize.getWidth() );
        GLES20.glUniform1f(frameHeightLoc,   frameSize.getHeight() );
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);
        intensityLoc = GLES20.glGetUniformLocation(program, "intensity");
        frameWidthLoc = GLES20.glGetUniformLocation(program,   "frameWidth" );
        frameHeightLoc = GLES20.glGetUniformLocation(program,   "frameHeight" );

    }
}
