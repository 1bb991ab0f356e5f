/*
 * Handles a media-pick result by taking the first picked file's real path. It converts that file
 * only when the activity's free-times check and its run gate both pass. The converted data is
 * added to the activity's convertManager, and resultAdapter is refreshed with all of its items.
 */
package com.aldatro.video.ui.ai.convert;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.model.AIRedBookResultBean;

import java.util.List;

class ImagePickCallback implements OnResultCallbackListener {
    final AIDYConvertRBActivity activity;

    ImagePickCallback(AIDYConvertRBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List list) {
        // A null or empty list does nothing, and extra picks beyond the first are ignored.
        if (list != null && list.size() > 0) {
            Object media = list.get(0);
            String realPath = ((LocalMedia) media).getRealPath();
            if (activity.checkFreeTimes()) {
                activity.runIfAllowed(() -> convertImagePath(realPath));
            }
        }
    }

    private void convertImagePath(String realPath) {
        activity.convertManager.convertFile(realPath, this::onDataLoaded);
    }

    @Override
    public void onCancel() {

    }

    /**
     * The full item list is passed again each time, not just the new result.
     */
    private void onDataLoaded(AIRedBookResultBean.Data data) {
        activity.convertManager.addResult(data);
        activity.resultAdapter.setData(activity.convertManager.getItems());
    }
}
