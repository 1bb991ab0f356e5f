/*
 * Feeds a mask shader built from MirrorMaskShader's source. fetchUniformLocations looks up
 * rotation, offset, scale, reverse and feather uniforms in the linked program and keeps their
 * locations in fields. On each render, applyUniforms reads the keyframe for the current elapsed
 * time from the base class and writes it into those locations. If a name is absent from the
 * shader, glGetUniformLocation returns -1 and GL ignores the matching glUniform call, so that
 * value has no effect.
 */
package com.aldatro.video.ui.template.mask.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.template.gleffect.MirrorMaskShader;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * 镜像形状蒙版效果
 */
public class PlainMaskEffect extends MaskEffectBase {
    //旋转
    private int rotationLoc;
    //水平偏移
    private int offsetXLoc;
    //垂直偏移
    private int offsetYLoc;
    //缩放
    private int scaleLoc;
    //是否反转
    private int reverseLoc;
    //羽化强度
    private int featherLoc;

    public PlainMaskEffect(LayerMask mask, MediaAsset media, Rect cropAdjustRect) {
        super(MirrorMaskShader.Companion.getSource(), mask, media, cropAdjustRect);
    }

    /**
     * 准备渲染参数
     */
    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext ctx) {
        super.applyUniforms(ctx);
        // Elapsed time since effect start; the base class interpolates the mask keyframe for this
        // moment.
        LayerMask.Keyframe kf = keyframeAt(ctx.effectTime - ctx.effectStartTime);
        GLES20.glUniform1f(rotationLoc, kf.rotation);
        GLES20.glUniform1f(offsetXLoc, (float) kf.realCenterOffset.x);
        GLES20.glUniform1f(offsetYLoc, (float) (kf.realCenterOffset.y));
        GLES20.glUniform1f(scaleLoc, kf.scale);
        // The reverse flag is sent as float 1 or 0 because the uniform is set with glUniform1f.
        GLES20.glUniform1f(reverseLoc, mask.isReverse ? 1 : 0);
        GLES20.glUniform1f(featherLoc, kf.feather);
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        rotationLoc = GLES20.glGetUniformLocation(programId, "rotation");
        offsetXLoc = GLES20.glGetUniformLocation(programId, "offsetX");
        offsetYLoc = GLES20.glGetUniformLocation(programId, "offsetY");
        scaleLoc = GLES20.glGetUniformLocation(programId, "scale");
        reverseLoc = GLES20.glGetUniformLocation(programId, "isReverse");
        featherLoc = GLES20.glGetUniformLocation(programId, "feather");
    }
}
