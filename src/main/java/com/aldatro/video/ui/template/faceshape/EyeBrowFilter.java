/*
 * Feeds an eyebrow-reshaping shader several inputs: a strength from shared effect parameters, the
 * frame aspect ratio, a general key point array, and top and bottom edge points for each brow.
 * onProgramLinked caches the uniform locations, and setUniforms writes to them, so the link step
 * must run first against the same program. The arrays come from an EyeBrowPointsSource, which is
 * queried once in the null check and again when each array is uploaded.
 */
package com.aldatro.video.ui.template.faceshape;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;

/**
 * 眉毛
 */
public class EyeBrowFilter  extends ShaderEffect {

    private int keyPointsLoc;
    private int aspectRatioLoc;
    private int eyeBrowsDeltaLoc;

    private int leftEyeBrowTopLoc;
    private int rightEyeBrowTopLoc;
    private int leftEyeBrowBottomLoc;
    private int rightEyeBrowBottomLoc;

    public float intensity = 0.5F;

    private VideoEffects.ThinFaceBigEye effectParams;
    private EyeBrowPointsSource pointsSource;

    public EyeBrowFilter(VideoEffects.ThinFaceBigEye effectParams, EyeBrowPointsSource pointsSource) {
        super(FilterType.Companion.eyeBrow());
        this.effectParams = effectParams;
        this.pointsSource = pointsSource;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);

        // All five arrays must be non-null. If any one is missing, no aspect, strength or point
        // uniform is written this frame, and the program keeps its previous values.
        if (pointsSource != null && pointsSource.getKeyPoints() != null &&
                pointsSource.getLeftEyeBrowTopPoints() != null && pointsSource.getLeftEyeBrowBottomPoints() != null &&
                pointsSource.getRightEyeBrowBottomPoints() != null && pointsSource.getRightEyeBrowTopPoints() != null) {

            // The cast avoids integer division, so a 720x1280 frame gives 0.5625 rather than 0.
            GLES20.glUniform1f(aspectRatioLoc, frameSize.getWidth() / (float) frameSize.getHeight());

            // 调整力度
            GLES20.glUniform1f(this.eyeBrowsDeltaLoc, effectParams.getFaceEyeBrowss());


            float[] keyPoints = pointsSource.getKeyPoints();
            // Each upload passes the array's own length as the element count, so the shader
            // receives exactly as many floats as the source returns.
            GLES20.glUniform1fv(this.keyPointsLoc, keyPoints.length, keyPoints, 0);


            float[] leftEyeBrowTopPoints = pointsSource.getLeftEyeBrowTopPoints();
            GLES20.glUniform1fv(this.leftEyeBrowTopLoc, leftEyeBrowTopPoints.length, leftEyeBrowTopPoints, 0);

            float[] leftEyeBrowBottomPoints = pointsSource.getLeftEyeBrowBottomPoints();
            GLES20.glUniform1fv(this.leftEyeBrowBottomLoc, leftEyeBrowBottomPoints.length, leftEyeBrowBottomPoints, 0);

            float[] rightEyeBrowBottomPoints = pointsSource.getRightEyeBrowBottomPoints();
            GLES20.glUniform1fv(this.rightEyeBrowBottomLoc, rightEyeBrowBottomPoints.length, rightEyeBrowBottomPoints, 0);

            float[] rightEyeBrowTopPoints = pointsSource.getRightEyeBrowTopPoints();
            GLES20.glUniform1fv(this.rightEyeBrowTopLoc, rightEyeBrowTopPoints.length, rightEyeBrowTopPoints, 0);

        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);

        this.keyPointsLoc = GLES20.glGetUniformLocation(program, "keyPoints");
        this.eyeBrowsDeltaLoc = GLES20.glGetUniformLocation(program, "eyeBrowsDelta");
        this.aspectRatioLoc = GLES20.glGetUniformLocation(program, "aspectRatio");

        // The field names drop the Points suffix that the GLSL uniform names carry. GL returns -1
        // for a name that is not an active uniform, and uploads to location -1 are ignored.
        this.leftEyeBrowTopLoc = GLES20.glGetUniformLocation(program, "leftEyeBrowTopPoints");
        this.rightEyeBrowTopLoc = GLES20.glGetUniformLocation(program, "rightEyeBrowTopPoints");
        this.leftEyeBrowBottomLoc = GLES20.glGetUniformLocation(program, "leftEyeBrowBottomPoints");
        this.rightEyeBrowBottomLoc = GLES20.glGetUniformLocation(program,   "rightEyeBrowBottomPoints" );
    }

    // 眉毛关键点来源
    public interface EyeBrowPointsSource {
        /**
         * Any getter may return null, and a null from any of them makes setUniforms skip all the
         * landmark uniforms for that frame.
         */
        float[] getLeftEyeBrowTopPoints();
        float[] getLeftEyeBrowBottomPoints();

        float[] getRightEyeBrowTopPoints();
        float[] getRightEyeBrowBottomPoints();

        float[] getKeyPoints();
    }

}
