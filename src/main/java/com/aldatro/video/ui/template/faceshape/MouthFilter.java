/*
 * Feeds a mouth-reshaping shader several inputs: a strength from shared effect parameters, the
 * frame aspect ratio, a general key point array, and four lip edge arrays (the top and bottom of
 * the upper lip, and the top and bottom of the lower lip). onProgramLinked caches the uniform
 * locations, and setUniforms writes to them later, which requires the link step to have run on the
 * same program. The arrays come from a MouthPointsSource, and each getter is called twice per
 * frame: once in the null check and once when its array is uploaded.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

/**
 * 嘴巴
 */
public class MouthFilter extends ShaderEffect {

    private int keyPointsLoc;
    private int aspectRatioLoc;
    private int mouthDeltaLoc;

    private int topOfTopMouthLoc;
    private int bottomOfTopMouthLoc;
    private int topOfBottomMouthLoc;
    private int bottomOfBottomMouthLoc;

    public float intensity = 0.5F;

    private VideoEffects.ThinFaceBigEye effectParams;
    private MouthPointsSource pointsSource;

    public MouthFilter(VideoEffects.ThinFaceBigEye effectParams, MouthPointsSource pointsSource) {
        super(FilterType.Companion.mouth());
        this.effectParams = effectParams;
        this.pointsSource = pointsSource;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);

        // All five arrays must be non-null. If any one is missing, the aspect, strength and every
        // point uniform are left at their previous values for this frame.
        if (pointsSource != null && pointsSource.getKeyPoints() != null&&
                pointsSource.getTopOfTopMouthPoints() != null && pointsSource.getBottomOfTopMouthPoints() != null &&
                pointsSource.getTopOfBottomMouthPoints() != null && pointsSource.getBottomOfBottomMouthPoints() != null) {

            // The float cast keeps the fraction, so a 1080x1920 frame gives 0.5625 rather than 0.
            GLES20.glUniform1f(aspectRatioLoc, frameSize.getWidth() / (float) frameSize.getHeight());

            // 调整力度
            GLES20.glUniform1f(this.mouthDeltaLoc, effectParams.getMouthFactor());


            float[] keyPoints = pointsSource.getKeyPoints();
            // The element count is the source array's length, so each array fills as many shader
            // floats as the source provides.
            GLES20.glUniform1fv(this.keyPointsLoc, keyPoints.length, keyPoints, 0);

            float[] topOfTopMouthPoints = pointsSource.getTopOfTopMouthPoints();
            GLES20.glUniform1fv(this.topOfTopMouthLoc, topOfTopMouthPoints.length, topOfTopMouthPoints, 0);

            float[] bottomOfTopMouthPoints = pointsSource.getBottomOfTopMouthPoints();
            GLES20.glUniform1fv(this.bottomOfTopMouthLoc, bottomOfTopMouthPoints.length, bottomOfTopMouthPoints, 0);

            float[] topOfBottomMouthPoints = pointsSource.getTopOfBottomMouthPoints();
            GLES20.glUniform1fv(this.topOfBottomMouthLoc, topOfBottomMouthPoints.length, topOfBottomMouthPoints, 0);

            float[] bottomOfBottomMouthPoints = pointsSource.getBottomOfBottomMouthPoints();
            GLES20.glUniform1fv(this.bottomOfBottomMouthLoc, bottomOfBottomMouthPoints.length, bottomOfBottomMouthPoints, 0);

        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);

        this.keyPointsLoc = GLES20.glGetUniformLocation(program, "keyPoints");
        this.mouthDeltaLoc = GLES20.glGetUniformLocation(program,   "mouthDelta" );
        this.aspectRatioLoc = GLES20.glGetUniformLocation(program, "aspectRatio");

        // GLSL names end in Points while the fields do not. A missing uniform yields location -1,
        // and GL silently ignores writes to it.
        this.topOfTopMouthLoc = GLES20.glGetUniformLocation(program, "topOfTopMouthPoints");
        this.bottomOfTopMouthLoc = GLES20.glGetUniformLocation(program, "bottomOfTopMouthPoints");
        this.topOfBottomMouthLoc = GLES20.glGetUniformLocation(program, "topOfBottomMouthPoints");
        this.bottomOfBottomMouthLoc = GLES20.glGetUniformLocation(program,   "bottomOfBottomMouthPoints" );
    }

    // 嘴部关键点来源
    public interface MouthPointsSource {
        /**
         * Returning null from any getter makes the filter skip all of its landmark and strength
         * uniforms for that frame.
         */
        float[] getKeyPoints();

        float[] getTopOfTopMouthPoints();
        float[] getBottomOfTopMouthPoints();

        float[] getTopOfBottomMouthPoints();
        float[] getBottomOfBottomMouthPoints();
    }

}
