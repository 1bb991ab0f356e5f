package com.aldatro.video.ui.edit.handler.adjust;

import android.widget.RelativeLayout;

import com.aldatro.video.model.LutRemoteBean;
import com.aldatro.video.ui.edit.handler.LutFilterHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;

/**
 * 书单滤镜：LUT 滤镜面板，选中滤镜后通知宿主，面板关闭时确认
 */
public class FilterHandler<T extends FilterHandler.Callback> extends LutFilterHandler<T> {

    public FilterHandler(EditState editState, RelativeLayout container, TimelineHandler<T> callback) {
        super(editState, container, callback);
    }

    @Override
    public void onFilterSelected(LutRemoteBean.LutRemoteFilter filter, String filterCacheDir) {
        super.onFilterSelected(filter, filterCacheDir);
        if (editTarget != null) {
            editTarget.onChanged();
        }
    }

    @Override
    public void resetView() {
        boolean shown = isContentShown();
        super.resetView();
        if (shown && editTarget != null) {
            editTarget.onConfirm();
        }
    }

    public interface Callback extends TimelineHost {
        void onConfirm();

        void onChanged();
    }
}
