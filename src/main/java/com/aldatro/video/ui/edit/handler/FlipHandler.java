/*
 * Mirrors a media asset by toggling the flipX or flipY flag in its metadata, so a second call on
 * the same axis undoes the first; each toggle sits between recordEdit, which is given a label, and
 * finishEdit.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.template.model.MediaAsset;

/**
 *  翻转
 * @param <T> 回调接口类型
 */
public class FlipHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    public FlipHandler(EditState editState, TimelineHandler<T> editTarget) {
        super(editState, editTarget);
    }

    /**
     * 翻转镜像(水平镜像)
     *
     * @param mediaAsset 要翻转的素材
     */
    public void flipHorizontal(MediaAsset mediaAsset) {
        // A null asset returns before recordEdit, so nothing is recorded for it.
        if (mediaAsset == null) {
            return;
        }
        recordEdit("水平翻转");
        MediaAsset.Metadata metadata = mediaAsset.getMetadata();
        metadata.flipX = !metadata.flipX;
        finishEdit();
    }

    /**
     * 垂直镜像
     *
     * @param mediaAsset 要翻转的素材
     */
    public void flipVertical(MediaAsset mediaAsset) {
        if (mediaAsset == null) {
            return;
        }
        recordEdit("垂直翻转");
        MediaAsset.Metadata metadata = mediaAsset.getMetadata();
        metadata.flipY = !metadata.flipY;
        finishEdit();
    }
}
