/*
 * Runs the server-side repair of a marked region: it cuts the origin bitmap and its mask down to
 * the area around the drawn fix paths, saves the cut image to a file, uploads it, and hands the
 * cut mask and rect to CropUploadCallback. From there CropUploadCallback sends the fix request,
 * CropResponseHandler downloads the result, and DownloadCallback masks it and reports to the
 * shared ResultCallback. ImageFixProcessor.fixRegion starts this task through runOnBackground.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.base.basetoolutilsmodule.oss.OssUploader;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageFixComposition;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;

class CropEnhanceTask implements Runnable {
    final ImageFixProcessor processor;
    final ImageFixComposition composition;
    final ImageFixProcessor.ResultCallback callback;
    final JFTBaseActivity activity;

    CropEnhanceTask(ImageFixProcessor processor, ImageFixComposition composition, ImageFixProcessor.ResultCallback callback, JFTBaseActivity activity) {
        this.processor = processor;
        this.composition = composition;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no fix paths there is nothing to crop. Failure is posted to the main thread because
        // run executes off it, and the callback is null-checked first.
        if (composition.getLineFixPaths().isEmpty()) {
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (null != callback) {
                    callback.onFailure();
                }
            });
            return;
        }
        Bitmap sourceBitmap = composition.getOriginBitmap();
        Rect rect = processor.computeCropRect(composition);
        // computeCropRect already clamps the rect to the origin bitmap, so the min calls only keep
        // width and height from running past the right or bottom edge, which would make
        // createBitmap throw.
        Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap,
                rect.left,
                rect.top,
                Math.min(rect.width(), sourceBitmap.getWidth() - rect.left),
                Math.min(rect.height(), sourceBitmap.getHeight() - rect.top));
        // The mask is cut with the same rect so its pixels line up with croppedBitmap. This needs
        // the mask to share the origin bitmap's coordinates.
        Bitmap croppedMaskerBmp = Bitmap.createBitmap(composition.getMaskBitmap(),
                rect.left,
                rect.top,
                Math.min(rect.width(), composition.getMaskBitmap().getWidth() - rect.left),
                Math.min(rect.height(), composition.getMaskBitmap().getHeight() - rect.top));
        // toGrayscale turns every pixel white and keeps its alpha, so only the mask's transparency
        // carries on.
        croppedMaskerBmp = ImageFixProcessor.toGrayscale(croppedMaskerBmp);
        String filePath = FileUtils.saveImage(croppedBitmap);
        // The file goes to the once storage dir under a random name. Nothing is reported here;
        // CropUploadCallback continues the chain.
        OssUploader.getInstance().uploadWithRandomName(activity,
                OssUploader.StorageDir.once,
                filePath,
                new CropUploadCallback(this, croppedMaskerBmp, rect));
    }
}
