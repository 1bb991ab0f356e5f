/*
 * Runs a nose-slimming shader with a strength from shared effect parameters, the frame aspect
 * ratio, and three landmark arrays: general key points, nose points and nose bridge points.
 * onProgramLinked caches the uniform locations, and setUniforms writes to them, so it needs the
 * link step to have run first on the same program. The arrays come from a NosePointsSource that is
 * queried on every setUniforms call.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

/**
 * 瘦鼻
 */
public class NoseFilter  extends ShaderEffect {

    private int nosePointsLoc;
    private int noseBridgePointsLoc;
    private int keyPointsLoc;
    private int aspectRatioLoc;
    private int noseDeltaLoc;

    public float intensity = 0.5F;

    private VideoEffects.ThinFaceBigEye effectParams;
    private NosePointsSource pointsSource;

    public NoseFilter(VideoEffects.ThinFaceBigEye effectParams, NosePointsSource pointsSource) {
        super(FilterType.Companion.nose());
        this.effectParams = effectParams;
        this.pointsSource = pointsSource;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);

        // When key points and nose points are both present, the aspect, strength and all three
        // point arrays are written. Otherwise none of them are, and the program keeps its earlier
        // values.
        if (pointsSource != null && pointsSource.getKeyPoints() != null && pointsSource.getNosePoints() != null) {

            // The cast keeps the fraction, so a 1280x720 frame gives about 1.778 rather than 1.
            GLES20.glUniform1f(aspectRatioLoc, frameSize.getWidth() / (float) frameSize.getHeight());

            // 收缩力度
            GLES20.glUniform1f(this.noseDeltaLoc, effectParams.getNoseFactor());


            float[] keyPoints = pointsSource.getKeyPoints();
            // Each array's length is used as the element count, so the shader receives one float
            // per source element.
            GLES20.glUniform1fv(this.keyPointsLoc, keyPoints.length, keyPoints, 0);

            float[] nosePoints = pointsSource.getNosePoints();
            GLES20.glUniform1fv(nosePointsLoc, nosePoints.length, nosePoints, 0);

            float[] noseBridgePoints = pointsSource.getNoseBridgePoints();
            GLES20.glUniform1fv(noseBridgePointsLoc, noseBridgePoints.length, noseBridgePoints, 0);

        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);

        // A name that is not an active uniform in the linked program yields -1, and GL ignores
        // uploads to -1.
        this.nosePointsLoc = GLES20.glGetUniformLocation(program, "nosePoints");
        this.noseBridgePointsLoc = GLES20.glGetUniformLocation(program, "noseBridgePoints");
        this.keyPointsLoc = GLES20.glGetUniformLocation(program, "keyPoints");
        this.aspectRatioLoc = GLES20.glGetUniformLocation(program, "aspectRatio");
        this.noseDeltaLoc = GLES20.glGetUniformLocation(program,   "noseDelta" );
    }

    // 鼻部关键点来源
    public interface NosePointsSource {
        float[] getKeyPoints();

        float[] getNoseBridgePoints();

        float[] getNosePoints();
    }

}
