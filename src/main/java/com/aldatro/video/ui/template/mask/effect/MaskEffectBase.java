/*
 * Holds the mask, media asset and crop rectangle for the mask effects that extend it, and turns
 * the asset's keyframes into the mask state for one moment. keyframeAt gathers the asset's mask
 * keyframes and falls back to the metadata keyframe when there are none. It then finds the
 * keyframes around the requested time and interpolates linearly between them. Each result passes
 * through getRealKeyFrameWithCropRect with the crop rectangle before it is returned.
 */
package com.aldatro.video.ui.template.mask.effect;

import com.aldatro.video.ui.template.effect.RenderConfig;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerMask;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * 形状蒙版效果基类
 */
public class MaskEffectBase extends ShaderFilter {
    protected LayerMask mask;
    protected Rect rect;
    private MediaAsset asset;
    public MaskEffectBase(String shader, LayerMask mask, MediaAsset media, Rect cropAdjustRect) {
        super(RenderConfig.Companion.getVertexShader(), shader);
        this.mask = mask;
        this.asset = media;
        this.rect = cropAdjustRect;
    }

    /**
     * 裁剪后第一个关键帧
     */
    private LayerMask.Keyframe cropFirstKeyframe(List<LayerMask.Keyframe> keyframes) {
        // Returns a default keyframe mapped through the crop rectangle when the list is empty.
        if (keyframes.size() > 0) {
            return keyframes.get(0).getRealKeyFrameWithCropRect(rect);
        } else {
            return new LayerMask.Keyframe().getRealKeyFrameWithCropRect(rect);
        }
    }

    /**
     * 某个时刻的形状蒙版
     */
    public LayerMask.Keyframe keyframeAt(long time) {
        List<LayerMask.Keyframe> keyframes = new ArrayList<>();
        for (Keyframe keyframe : asset.getKeyframes()) {
            if (keyframe.maskKeyframe != null) {
                // Copies the outer keyframe's time onto its mask keyframe so the search below can
                // compare times directly; this writes into the asset's own objects on every call.
                keyframe.maskKeyframe.time = keyframe.time;
                keyframes.add(keyframe.maskKeyframe);
            }
        }
        if (keyframes.isEmpty()) {
            keyframes.add(asset.metadata.maskKeyframe);
        }
        // A single keyframe is returned for any time, with no search.
        if (keyframes.size() == 1) {
            return cropFirstKeyframe(keyframes);
        }

        LayerMask.Keyframe fromKF = null, toKF = null;
        for (LayerMask.Keyframe k : keyframes) {
            // Keyframe times are scaled by 1E06 to match the units of time. For time 1,500,000 and
            // keyframes at 1.0 and 3.0, fromKF ends at 1.0 and toKF at 3.0.
            if (time >= k.time * 1E06) {
                fromKF = k;
            }
            if (time <= k.time * 1E06) {
                toKF = k;
                break;
            }
        }
        //时间正好落在某个关键帧上时不插值
        if (fromKF == toKF) {
            toKF = null;
        }
        // A time before the first keyframe leaves fromKF null and falls back to the first
        // keyframe. A time past every keyframe leaves toKF null and returns fromKF unchanged.
        if (fromKF == null) {
            return cropFirstKeyframe(keyframes);
        } else if (toKF == null) {
            return fromKF.getRealKeyFrameWithCropRect(rect);
        } else {
            if (time < fromKF.time * 1E06 || time > toKF.time * 1E06) {
                return cropFirstKeyframe(keyframes);
            }
            //距离第一个关键帧的百分比
            double percent = Math.max(Math.min((time / 1E06 - fromKF.time) / (toKF.time - fromKF.time), 1), 0);
            LayerMask.Keyframe kf = new LayerMask.Keyframe();
            kf.rotation = (float) (fromKF.rotation + (toKF.rotation - fromKF.rotation) * percent);
            kf.centerOffset = new Point((float) (fromKF.centerOffset.x + (toKF.centerOffset.x - fromKF.centerOffset.x) * percent),
                    (float) (fromKF.centerOffset.y + (toKF.centerOffset.y - fromKF.centerOffset.y) * percent));
            kf.scale = (float) (fromKF.scale + (toKF.scale - fromKF.scale) * percent);
            kf.size = new Size((float) (fromKF.size.w + (toKF.size.w - fromKF.size.w) * percent),
                    (float) (fromKF.size.h + (toKF.size.h - fromKF.size.h) * percent));
            kf.roundCorner = (float) (fromKF.roundCorner + (toKF.roundCorner - fromKF.roundCorner) * percent);
            kf.feather = (float) (fromKF.feather + (toKF.feather - fromKF.feather) * percent);

            return kf.getRealKeyFrameWithCropRect(rect);
        }
    }
}
