/*
 * Turns the picture selector's chosen items into delivery models of local and real path and hands
 * the list to the editor's addSelectedMedia; cancelling does nothing.
 */
package com.aldatro.video.ui.edit.neweditor;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import com.base.basetoolutilsmodule.log.LogUtils;
import java.util.ArrayList;
import java.util.List;

class MediaSelectCallback implements OnResultCallbackListener<LocalMedia> {
    final NewEditorActivity activity;

    MediaSelectCallback(NewEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List<LocalMedia> result) {
        // Any failure while building the list or inserting it is logged under the activity's tag
        // instead of reaching the picker.
        try {
            List<LocalMedia.DeliveryModel> newMedia = new ArrayList<>();
            for (LocalMedia item : result) {
                newMedia.add(new LocalMedia.DeliveryModel(item.getLocalPath(), item.getRealPath()));
            }
            activity.addSelectedMedia(newMedia);
        } catch (Exception e) {
            LogUtils.logException(activity.logTag, e);
        }
    }

    @Override
    public void onCancel() {
    }
}
