/*
 * Picker result listener that chooses one file path and starts a Glide bitmap load into an
 * ImageLoadTarget bound to this callback.
 */
package com.aldatro.video.widget.popwindow;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.JFTBaseActivity;

import java.util.List;

class MediaSelectCallback implements OnResultCallbackListener<LocalMedia> {
    final ImageEffectsPreviewDialog dialog;
    final JFTBaseActivity activity;

    MediaSelectCallback(ImageEffectsPreviewDialog dialog, JFTBaseActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onResult(List<LocalMedia> result) {
        try {
            // Only the first result is used; an empty list throws here and ends in the error
            // toast.
            LocalMedia localMedia = result.get(0);
            // Prefers the compressed file, then the cropped one, then the real path, moving on
            // whenever the previous path is null or empty.
            String filePath = localMedia.getCompressPath();
            if (TextUtils.isEmpty(filePath)) {
                filePath = localMedia.getCutPath();
                if (TextUtils.isEmpty(filePath)) {
                    filePath = localMedia.getRealPath();
                }
            }
            Glide.with(dialog.getContext())
                    .asBitmap()
                    .load(filePath)
                    .into(new ImageLoadTarget(this, filePath));
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast("图片检测异常或不支持，请重新选择");
        }
    }

    /**
     * Cancelling the picker changes nothing, so the button keeps its idle state.
     */
    @Override
    public void onCancel() {
    }
}
