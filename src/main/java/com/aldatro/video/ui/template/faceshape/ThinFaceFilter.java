/*
 * Runs a face-slimming shader with a strength from shared effect parameters, the frame aspect
 * ratio, and two landmark arrays: face outline points and general key points. onProgramLinked
 * caches the uniform locations, and setUniforms writes to them afterwards, so linking must come
 * first on the same program. The arrays come from a FacePointsSource whose getters are each called
 * twice per frame.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

/**
 * 瘦脸
 */
public class ThinFaceFilter  extends ShaderEffect {

    private int facePointsLoc;
    private int keyPointsLoc;
    private int aspectRatioLoc;
    private int thinFaceDeltaLoc;

    public float intensity = 0.5F;

    private VideoEffects.ThinFaceBigEye effectParams;
    private FacePointsSource pointsSource;

    public ThinFaceFilter(VideoEffects.ThinFaceBigEye effectParams, FacePointsSource pointsSource) {
        super(FilterType.Companion.thinFace());
        this.effectParams = effectParams;
        this.pointsSource = pointsSource;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);

        // Both arrays must be non-null. If either is missing, this filter writes none of its own
        // uniforms for that frame.
        if (pointsSource != null && pointsSource.getFacePoints() != null && pointsSource.getKeyPoints() != null) {

            // The float cast preserves the fraction, so a 1920x1080 frame gives about 1.778
            // instead of 1.
            GLES20.glUniform1f(aspectRatioLoc, frameSize.getWidth() / (float) frameSize.getHeight());

            // 收缩力度
            GLES20.glUniform1f(this.thinFaceDeltaLoc, effectParams.getThinFactFactor());


            float[] keyPoints = pointsSource.getKeyPoints();
            // The element count equals the array length, so the shader's float array gets exactly
            // the floats the source supplies.
            GLES20.glUniform1fv(this.keyPointsLoc, keyPoints.length, keyPoints, 0);

            float[] facePoints = pointsSource.getFacePoints();
            GLES20.glUniform1fv(facePointsLoc, facePoints.length, facePoints, 0);

        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);

        this.facePointsLoc = GLES20.glGetUniformLocation(program, "facePoints");
        this.keyPointsLoc = GLES20.glGetUniformLocation(program, "keyPoints");
        this.aspectRatioLoc = GLES20.glGetUniformLocation(program, "aspectRatio");
        this.thinFaceDeltaLoc = GLES20.glGetUniformLocation(program,   "thinFaceDelta" );
    }

    // 脸部关键点来源
    public interface FacePointsSource {
        float[] getFacePoints();
        float[] getKeyPoints();
    }

}
