/*
 * Reverses the selected media asset's video through the ConvertFileManager instance and switches
 * the asset's path to the reversed file, or back to the original. startReverse either restores the
 * original path, reuses an existing reversed file whose duration is positive, or starts a
 * conversion. A conversion reports back through onProgress2 and onFinish2, because the constructor
 * registers this handler as the manager's callback. The progress dialog is dismissed and dropped
 * when the conversion finishes.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.imagefix.ConvertFileManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAVFileInfo;

import java.io.File;

public class ReverseHandler<T extends TimelineHost> extends BaseEditHandler<T> implements ConvertFileManager.ConvertListener {

    private final ConvertFileManager reverseManager;
    private MProgressBarDialog progressDialog;

    @Override
    public void onFinish2(String outputPath, boolean success) {
        if (success) {
            applyReversedPath(outputPath);
            getActivity2().showToast("倒放完成");
        } else {
            getActivity2().showToast("倒放失败，请重试");
            deleteReversedFile();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the dialog makes the next startReverse build a new one.
            progressDialog = null;
        }
    }

    @Override
    public void onProgress2(float progress) {
        if (progressDialog != null) {
            // Progress is truncated to an int, so 42.7 is shown as 42 with the text "42/100".
            progressDialog.showProgress((int) progress, 100, (int) progress + "/" + 100);
        }
    }

    public ReverseHandler(EditState editState, TimelineHandler<T> parentHandler) {
        super(editState, parentHandler);
        reverseManager = ConvertFileManager.getInstance();
        reverseManager.setCallback(this);
    }

    /**
     * Does nothing without a selected asset; otherwise it records the edit, sets the path against
     * the composition's editor directory as an Asset, and stops playback.
     */
    private void applyReversedPath(String reversePath) {
        if (getSelectedMediaAsset() == null)
            return;
        recordEdit("倒放");
        getSelectedMediaAsset().setRealPath(reversePath, getComposition2().editorDirectory, MediaAsset.AssetType.Asset);
        stopPlayback();
    }

    public void startReverse(MediaAsset asset) {
        if (asset == null)
            return;
        if (progressDialog == null) {
            progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
        }
        String inputPath = getComposition2().getUrl(asset);
        if (inputPath.contains("@reversed")) {
            String originPath = inputPath.replace("@reversed", "");
            applyReversedPath(originPath);
        } else {
            String reversePath = getComposition2().getReversedUrl(asset);
            // reuse an already reversed file when it is a valid media file
            if (new File(reversePath).exists()) {
                NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(reversePath);
                // A file that yields no info or has zero duration counts as unusable and is
                // converted again.
                if (avFileInfo != null && avFileInfo.getDuration() > 0) {
                    applyReversedPath(reversePath);
                } else {
                    inputPath = inputPath.replace("@reversed", "");
                    reverseManager.convertFile(inputPath, reversePath);
                }
            } else {
                inputPath = inputPath.replace("@reversed", "");
                reverseManager.convertFile(inputPath, reversePath);
            }
        }
    }

    private void deleteReversedFile() {
        String reversePath = getComposition2().getReversedUrl(getSelectedMediaAsset());
        File file = new File(reversePath);
        file.delete();
    }
}
