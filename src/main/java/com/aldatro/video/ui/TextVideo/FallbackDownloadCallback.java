/*
 * Finishes the emitter of an AssetDownloadCallback after its fallback download. Success builds and
 * emits the asset the same way the primary path does. Failure ends the stream with an error naming
 * the fallback URL, which makes the zip in downloadAssets report false.
 */
package com.aldatro.video.ui.TextVideo;

import base.media.app.download.DownloadManager;

import com.android.volley.VolleyError;
import com.aldatro.video.ui.template.model.MediaAsset;

class FallbackDownloadCallback extends DownloadManager.DownloadCallback {
    final AssetDownloadCallback owner;
    final String url;

    FallbackDownloadCallback(AssetDownloadCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onFailure() {
        owner.emitter.onError(new VolleyError("download error: " + url));
    }

    @Override
    public void onSuccess(String filePath) {
        AssetDownloadCallback outer = owner;
        MediaAsset asset = outer.activity.createAsset(filePath, outer.item.id, outer.progressDialog, outer.progress);
        owner.emitter.onNext(asset);
        owner.emitter.onComplete();
    }

    @Override
    public void onProgress(float progress) {
    }
}
