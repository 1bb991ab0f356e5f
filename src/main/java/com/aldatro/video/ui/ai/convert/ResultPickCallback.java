/*
 * Video-picker callback for AIDYConvertRBActivity: it takes the first picked file's real path and,
 * after the activity's free-use and sign-in checks, converts it through the activity's manager,
 * appends the result and refreshes the list.
 */
package com.aldatro.video.ui.ai.convert;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.model.AIRedBookResultBean;

import java.util.List;

class ResultPickCallback implements OnResultCallbackListener {

    final AIDYConvertRBActivity activity;

    ResultPickCallback(AIDYConvertRBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List result) {
        // A null or empty result does nothing; when several items come back, only the first is
        // used.
        if (result != null && result.size() > 0) {
            LocalMedia media = (LocalMedia) result.get(0);
            String vpath = media.getRealPath();
            if (activity.checkFreeTimes()) {
                activity.runIfAllowed(() -> convertPickedFile(vpath));
            }
        }
    }

    @Override
    public void onCancel() {
    }

    private void convertPickedFile(String vpath) {
        activity.convertManager.convertFile(vpath, this::applyConvertResult);
    }

    /**
     * Unlike a link conversion, this leaves the link input as it is.
     */
    private void applyConvertResult(AIRedBookResultBean.Data data) {
        activity.convertManager.addResult(data);
        activity.resultAdapter.setData(activity.convertManager.getItems());
    }
}
