/*
 * Grabs the frame at the current playhead from the timeline and lets the user save it as a PNG.
 * captureFrame shows the bitmap in a preview dialog and sets its action listener. When the user
 * confirms, the bitmap is written to an img folder under the cache directory on the application
 * executor. Then the main thread registers the file through MediaSaveHelper and shows a success
 * toast.
 */
package com.aldatro.video.ui.edit.handler.adjust;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.widget.ImagePreviewDialog;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;

public class FrameCaptureHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Built once in the constructor and reused for each capture; every capture replaces its action
     * listener, so a confirm always saves the latest bitmap.
     */
    private ImagePreviewDialog snapshotDialog;

    public FrameCaptureHandler(EditState editState, RelativeLayout container, TimelineHandler<T> handler) {
        super(editState, container, handler);
        snapshotDialog = new ImagePreviewDialog(getActivity2());
    }

    /**
     * Runs on the main thread, posted from saveBitmap; it joins the same dir and name the bitmap
     * was written to, so MediaSaveHelper gets that exact file.
     */
    private void onImageSaved(String dir, String name) {
        MediaSaveHelper.saveMediaFile(FileUtils.joinPaths(dir, name), getActivity2(), "png");
        getActivity2().showToast(getActivity2().getResources().getString(R.string.tip_save_success));
    }

    private void saveBitmap(Bitmap bitmap) {
        String dir = MediaFileHelper.getCacheDirPath(getActivity2()) + "/img";
        // The name is the md5Lower16 hash of the current millisecond time, so two captures in the
        // same millisecond get the same name.
        String name = "extract_img_" + HashUtils.md5Lower16(System.currentTimeMillis() + "") + ".png";
        MediaFileUtils.saveBitmap(getActivity2(), bitmap, dir, name, false);
        // This method runs on the executor, so the gallery step and the toast go back to the main
        // thread.
        MainThreadHelper.getInstance().runOnMain(() -> onImageSaved(dir, name));
    }

    private void onSnapshotConfirmed(Bitmap bitmap, View view) {
        snapshotDialog.dismiss();
        getActivity2().onViewClick(view);
        // The file write runs off the UI thread, after the dialog is already gone.
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            saveBitmap(bitmap);
        });
    }

    public void captureFrame() {
        if (getTimeline() == null) {
            return;
        }
        // Passes the current playhead time and an NvsRational of 1/1; a null timeline was returned
        // from above, so nothing is grabbed.
        Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(getTimeline(), getCurrentTime(), new NvsRational(1, 1));
        if (bitmap != null) {
            snapshotDialog.showImage(getActivity2(), bitmap);
            // The listener is set after showImage and captures this bitmap, so a confirm saves the
            // frame that is shown.
            snapshotDialog.setActionListener((view) -> onSnapshotConfirmed(bitmap, view));
        }
    }
}
