/*
 * Supplies uniforms to a mask shader built from EllipseMaskShader's source. fetchUniformLocations
 * caches eight uniform locations from the linked program. applyUniforms, called per render, takes
 * the interpolated keyframe for the effect's elapsed time and writes its rotation, real center
 * offset, real size, scale and feather, together with the mask's reverse flag. The location fields
 * link the two methods, so fetchUniformLocations must run for the current program first.
 */
package com.aldatro.video.ui.template.mask.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.template.gleffect.EllipseMaskShader;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Rect;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * 普通矩形形状蒙版效果
 */
public class RectMaskEffect extends MaskEffectBase {
    //旋转
    private int rotationLoc;
    //水平偏移
    private int offsetXLoc;
    //垂直偏移
    private int offsetYLoc;
    //矩形水平
    private int sizeXLoc;
    //矩形垂直
    private int sizeYLoc;
    //缩放
    private int scaleLoc;
    //是否反转
    private int reverseLoc;
    //羽化强度
    private int featherLoc;

    public RectMaskEffect(LayerMask mask, MediaAsset media, Rect cropAdjustRect) {
        super(EllipseMaskShader.Companion.getSource(), mask, media, cropAdjustRect);
    }

    /**
     * 准备渲染参数
     */
    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext ctx) {
        super.applyUniforms(ctx);
        // Time counts from the effect's start, matching how keyframe times are stored.
        LayerMask.Keyframe kf = keyframeAt(ctx.effectTime - ctx.effectStartTime);
        GLES20.glUniform1f(rotationLoc, kf.rotation);
        GLES20.glUniform1f(offsetXLoc, (float) kf.realCenterOffset.x);
        GLES20.glUniform1f(offsetYLoc, (float) kf.realCenterOffset.y);
        // realSize is the size after the keyframe has been mapped through the crop rectangle,
        // split into separate width and height floats for the shader.
        GLES20.glUniform1f(sizeXLoc, (float) kf.realSize.w);
        GLES20.glUniform1f(sizeYLoc, (float) kf.realSize.h);
        GLES20.glUniform1f(scaleLoc, kf.scale);
        GLES20.glUniform1f(reverseLoc, mask.isReverse ? 1 : 0);
        GLES20.glUniform1f(featherLoc, kf.feather);
    }

    @Override
    public void fetchUniformLocations(int programId) {
        super.fetchUniformLocations(programId);
        rotationLoc = GLES20.glGetUniformLocation(programId, "rotation");
        offsetXLoc = GLES20.glGetUniformLocation(programId, "offsetX");
        offsetYLoc = GLES20.glGetUniformLocation(programId, "offsetY");
        sizeXLoc = GLES20.glGetUniformLocation(programId, "sizeX");
        sizeYLoc = GLES20.glGetUniformLocation(programId, "sizeY");
        scaleLoc = GLES20.glGetUniformLocation(programId, "scale");
        reverseLoc = GLES20.glGetUniformLocation(programId, "isReverse");
        featherLoc = GLES20.glGetUniformLocation(programId, "feather");
    }
}
