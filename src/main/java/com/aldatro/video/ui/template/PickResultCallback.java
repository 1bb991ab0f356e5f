/*
 * Handles the result of the replace picker. It takes the first picked media's local path and
 * copies it into selectedAsset's group through replaceMediaFile, and refreshAfterCrop re-renders
 * the asset once that finishes. A null or empty result, or a cancel, changes nothing, and any
 * exception is logged.
 */
package com.aldatro.video.ui.template;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

class PickResultCallback implements OnResultCallbackListener {
    final NewTemplateActivity activity;

    PickResultCallback(final NewTemplateActivity activity) {
        this.activity = activity;
    }

    private void refreshAsset() {
        // Runs after every group asset has reported or the 60 s wait ends, and also at once if the
        // copy failed.
        activity.refreshAfterCrop(activity.selectedAsset);
    }

    @Override
    public void onResult(List selects) {
        try {
            if (selects != null && selects.size() > 0) {
                LocalMedia media = (LocalMedia) selects.get(0);
                String mediaPath = media.getLocalPath();
                activity.replaceMediaFile(mediaPath, activity.selectedAsset, this::refreshAsset);
            }
        } catch (Exception e) {
            LogUtils.logException(NewTemplateActivity.TAG, e);
        }
    }

    @Override
    public void onCancel() {
    }
}
