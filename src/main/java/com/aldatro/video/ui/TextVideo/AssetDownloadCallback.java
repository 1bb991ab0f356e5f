/*
 * Handles the download of one auto-matched asset inside an RxJava emitter. A downloaded file
 * becomes a MediaAsset through the activity's createAsset, which also advances the shared progress
 * dialog, and is emitted once before the emitter completes. On failure it downloads a fixed
 * fallback picture into the same directory and file name, and FallbackDownloadCallback finishes
 * the emitter. The progress field holds the item count that is handed on to createAsset.
 */
package com.aldatro.video.ui.TextVideo;

import base.media.app.download.DownloadManager;

import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.model.TextAutoMatchResponse;
import com.aldatro.video.ui.template.model.MediaAsset;

import io.reactivex.rxjava3.core.ObservableEmitter;

class AssetDownloadCallback extends DownloadManager.DownloadCallback {
    final TextVideoEditActivity activity;
    final TextAutoMatchResponse.Item item;
    final MProgressBarDialog progressDialog;
    final float progress;
    final ObservableEmitter emitter;
    final String directory;
    final String fileName;

    AssetDownloadCallback(TextVideoEditActivity activity, TextAutoMatchResponse.Item item, MProgressBarDialog progressDialog, float progress, ObservableEmitter emitter, String directory, String fileName) {
        this.activity = activity;
        this.item = item;
        this.progressDialog = progressDialog;
        this.progress = progress;
        this.emitter = emitter;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void onFailure() {
        // Falls back to a default picture when the matched file can't be downloaded
        DownloadManager.download("http://file.example/material/jpg/0b1f261b7721882e3519206e04df97dc.jpg", directory, fileName,
                new FallbackDownloadCallback(this,
                        "http://file.example/material/jpg/0b1f261b7721882e3519206e04df97dc.jpg"));
    }

    @Override
    public void onSuccess(String filePath) {
        MediaAsset asset = activity.createAsset(filePath, item.id, progressDialog, progress);
        // One value per asset, then completion, is exactly what the zip in downloadAssets waits
        // for.
        emitter.onNext(asset);
        emitter.onComplete();
    }

    @Override
    public void onProgress(float progress) {
    }
}
