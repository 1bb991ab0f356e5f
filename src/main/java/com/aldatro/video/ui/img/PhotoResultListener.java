/*
 * Gallery-picker callback that carries the chosen spec and opens LicencePhotoActivity with the
 * first image's local path; cancelling does nothing.
 */
package com.aldatro.video.ui.img;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

import com.aldatro.video.ui.img.idphoto.PhotoSpec;

class PhotoResultListener implements OnResultCallbackListener<LocalMedia> {
    final LicencePhotoSpecActivity activity;
    final PhotoSpec spec;

    PhotoResultListener(LicencePhotoSpecActivity activity, PhotoSpec spec) {
        this.activity = activity;
        this.spec = spec;
    }

    @Override
    public void onResult(List<LocalMedia> result) {
        // A null or empty result is ignored.
        if (result != null && !result.isEmpty()) {
            LicencePhotoActivity.start(activity, spec, result.get(0).getLocalPath(), false);
        }
    }

    @Override
    public void onCancel() {
    }
}
