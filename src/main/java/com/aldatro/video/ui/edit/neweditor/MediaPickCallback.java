/*
 * Turns the picture selector's result into path pairs, one per chosen LocalMedia, and hands the
 * whole list to the editor activity in a single call.
 */
package com.aldatro.video.ui.edit.neweditor;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

class MediaPickCallback implements OnResultCallbackListener {
    final NewEditorActivity activity;

    MediaPickCallback(NewEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List list) {
        try {
            ArrayList<LocalMedia.DeliveryModel> assets = new ArrayList<>();
            // The raw list is cast to LocalMedia, so any other element type throws and lands in
            // the catch below.
            for (LocalMedia p : ((List<LocalMedia>) list)) {
                assets.add(new LocalMedia.DeliveryModel(p.getLocalPath(), p.getRealPath()));
            }
            activity.addSelectedMedia(assets);
        } catch (Exception e) {
            LogUtils.error(activity.logTag, e);
        }
    }

    @Override
    public void onCancel() {
    }
}
