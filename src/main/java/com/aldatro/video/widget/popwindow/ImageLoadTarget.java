/*
 * Receives the decoded bitmap of the picked photo. When the selected effect needs a face it checks
 * for one: with no face it shows a toast and stops, otherwise it hands the original path to
 * SaveImageTask on the app executor. When no face is needed it saves the bitmap through FileUtils
 * and submits that file. Any exception shows a save-failed toast.
 */
package com.aldatro.video.widget.popwindow;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;

class ImageLoadTarget extends SimpleTarget<Bitmap> {
    final MediaSelectCallback callback;
    final String path;

    ImageLoadTarget(MediaSelectCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        try {
            // selectedItem is read when the image finishes loading, so a page change during the
            // load decides which rule applies.
            if (callback.dialog.selectedItem != null && callback.dialog.selectedItem.faceRequired) {
                if (!callback.dialog.hasFace(resource)) {
                    callback.activity.showToast("未检测到人脸");
                    return;
                }
                JFTBaseApplication.instance.getExecutor().execute(new SaveImageTask(this));
            } else {
                callback.dialog.submitTask(FileUtils.saveImage(resource));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.activity.showToast("图片保存失败");
        }
    }
}
