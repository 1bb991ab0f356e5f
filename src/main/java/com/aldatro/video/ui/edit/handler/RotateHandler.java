/*
 * Rotates a media asset's clip by 45 degrees in either direction at the current playhead time. It
 * then refreshes the keyframe display and posts a RefreshRectPositionEvent. Each public entry
 * ignores a null asset and records a labelled edit before applying the rotation.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsVideoClip;

/**
 * 旋转编辑处理器
 * 负责左转/右转 45 度的旋转逻辑
 */
public class RotateHandler<T extends TimelineHost> extends BaseEditHandler<T> {


    public RotateHandler(EditState editState, TimelineHandler<T> timelineHandler) {
        super(editState, timelineHandler);
    }



    // ========== 旋转操作 ==========
    private void applyRotation(float rotation, MediaAsset av) {
        boolean result = false;
        // With no clip, result stays false, so only the keyframe view is refreshed.
        NvsVideoClip clip = getEditor().getClipOfAsset(av);
         if (clip != null) {
            result = KeyframeEditor.rotateClip(clip, getCurrentTime(),av,
                    rotation, editState.getTemplateComposition().getDefaultSize(av));
        }
         // The transform is pushed to the editor whether or not a clip was found or keyframes
         // changed.
         getEditor().updateClipTransform(av);
        // rotateClip returns true when keyframes changed, which triggers a rebuild of every
        // keyframe view.
        if (result) {
            // 关键帧已改变，标记状态
            timeline.updateKeyFrameForAsset(av);
            getEventBus().post(new RebuildAllKeyframeView());
        } else {
            // 关键帧未改变，清除状态
            timeline.refreshKeyFrameView();
        }
         finishEdit();
        getEventBus().post(new RefreshRectPositionEvent());
    }

    /**
     * 向左旋转45°
     */
    public void rotateLeft(MediaAsset avchild) {
        if (avchild == null) return;
        recordEdit("左转");
        // The sign alone picks the direction: rotateLeft passes +45 and rotateRight passes -45.
        applyRotation(45,avchild);
    }

    /**
     * 向右旋转45°
     */
    public void rotateRight(MediaAsset avchild) {
        if (avchild == null) return;
        recordEdit("右转");
        applyRotation(-45,avchild);
    }

}
