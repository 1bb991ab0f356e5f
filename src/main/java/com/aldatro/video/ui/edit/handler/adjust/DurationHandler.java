package com.aldatro.video.ui.edit.handler.adjust;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.TimeFormatUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.meicam.sdk.NvsClip;
import com.widget.BubbleSeekBar;

import java.util.List;

/**
 * 描述：时长
 */

public class DurationHandler<T extends DurationHandler.DurationHost> extends BaseEditHandler<T> {
    /**
     * 为 1 时修改全部素材的时长
     */
    private int reverseMode = 0;
    /**
     * 当前页的时长
     */
    private float durationSeconds= 5;
    private MediaAsset currentAsset;
    private TextView leftBar;
    private TextView valueText;
    private TextView rightBar;
    private TextView titleText;

    public DurationHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineFragment) {
        super(editState, container, timelineFragment);
    }

    /**
     * 判断修改全部
     * @param src01 新的时长
     * @param isAll  是否修改全部素材
     */
    private void applyDurationToAssets(float src01,boolean isAll) {
        try {
            // Each asset's new start in seconds, laid end to end: durations 3, 5 and 2 give starts
            // 0, 3 and 8.
            double cumulativeTime = 0;
            for (MediaAsset asset : getComposition2().getAssets()) {
                NvsClip nvsClip = getEditor().getClip(asset);
                // Half of in plus out is the clip's midpoint on the timeline, e.g. 2,000,000 and
                // 6,000,000 give 4,000,000. It is read before refreshEdit, so it reflects the old
                // layout.
                long durationMicro = nvsClip.getInPoint() + nvsClip.getOutPoint();
                long analyzedTimestampMicro = durationMicro / 2; // 取资源中间的时间点
                // When isAll is true, every asset gets the same new length.
                if (isAll) {
                    applyAssetTiming(src01, cumulativeTime, analyzedTimestampMicro, asset);
                    cumulativeTime += src01;
                } else {
                    // Compared by identity with the asset that was under the playhead when the
                    // panel opened.
                    if (asset != currentAsset) {
                        applyAssetTiming(asset.range.duration, cumulativeTime, analyzedTimestampMicro, asset);
                        cumulativeTime += asset.range.duration;
                    } else {
                        applyAssetTiming(src01, cumulativeTime, analyzedTimestampMicro, asset);
                        cumulativeTime += src01;
                    }
                }
            }

            refreshEdit(false);
            if (editTarget != null) {
                editTarget.refreshPreview();
            }
            refreshEdit(false);
            // The timeline is refreshed last, after finishEdit.
            finishEdit();
            if (editTarget != null) {
                editTarget.refreshTimeline();
            }
        } catch (Exception e) {
            LogUtils.error("handler", e.getMessage());
        }
    }

    private void applyAssetTiming(double duration, double startTime, long analyzedTimestampMicro, MediaAsset asset) {
        try {
            // Layers and texts are looked up at the midpoint before the asset's duration changes.
            // Each one is then moved to startTime and stretched to the asset's full duration.
            List<LayerAssetComposition> layerAssetCompositions = getEditor().getLayerAssetsAt(analyzedTimestampMicro);

            List<VideoTextEntity> videoTextEntity = getEditor().getVideoTextEntitiesAt(analyzedTimestampMicro);

            asset.range.duration = duration;

            if (layerAssetCompositions != null) {
                for (LayerAssetComposition layerAssetComposition : layerAssetCompositions) {
                    layerAssetComposition.showingTime = startTime;
                    layerAssetComposition.asset.range.duration = duration;
                }
            }

            if (videoTextEntity != null) {
                for (VideoTextEntity entity : videoTextEntity) {
                    entity.setTimeRange(new TimeRange(startTime, duration));
                }
            }
        } catch (Exception e) {
            LogUtils.error("handler", e.getMessage());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.handler_adjust_duration;
    }

    @SuppressLint("SetTextI18n")
    private void setDurationValue (float duration){
        float weight = duration;
        // Only an exact 0.2f collapses the left bar; 0.21 keeps a weight of 0.21.
        if(duration == 0.2f){
            weight = 0f;
        }
        LinearLayout.LayoutParams leftLayout = (LinearLayout.LayoutParams) leftBar.getLayoutParams();
        leftLayout.weight =  weight;
        leftBar.setLayoutParams(leftLayout);

        LinearLayout.LayoutParams rightLayout = (LinearLayout.LayoutParams) rightBar.getLayoutParams();
        // The weights total 20: a value of 5 gives 5:15.
        rightLayout.weight = 20 - weight;
        rightBar.setLayoutParams(rightLayout);

        valueText.setText(duration+"s");

        // Updated on every change. The model is written only from the c callback, which passes
        // this value.
        durationSeconds = duration;
        titleText.setText("当前页时长："+duration+"s");
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);

        currentAsset = getEditor().getAssetAt(getCurrentTime());
        if(currentAsset!=null){
            // The integer division drops the remainder before conversion.
            durationSeconds = TimeFormatUtils.toSecondsFloat( currentAsset.range.getDurationL()/ 1000);
        }
        final ImageView toggleIcon = contentView.findViewById(R.id.iv_reverse);
        contentView.findViewById(R.id.tv_reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reverseMode == 0) {
                    toggleIcon.setImageResource(R.mipmap.ic_reverse_selected);
                    reverseMode = 1;
                } else {
                    reverseMode = 0;
                    toggleIcon.setImageResource(R.mipmap.ic_reverse_normal);
                }
            }
        });
        contentView.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTarget == null) {
                    return;
                }

                finishAction(new BaseEditHandler.PanelCallback() {
                    @Override
                    public void onComplete() {
                        setDefaultDismissListener();
                    }

                    @Override
                    public void close() {
                        if (currentAsset == null) return;
                        container.removeView(contentView);
                        setDefaultDismissListener();
                    }
                });
            }
        });


        final BubbleSeekBar speedSeekBar = contentView.findViewById(R.id.seek_duration);

        leftBar = contentView.findViewById(R.id.text_left_bar);
        valueText = contentView.findViewById(R.id.text_duration_value);
        rightBar = contentView.findViewById(R.id.text_bar_right);
        titleText = contentView.findViewById(R.id.tv_duration_info);


        // Set before the listener is registered, so the initial value is not treated as a change.
        speedSeekBar.setProgress(durationSeconds);
        setDurationValue(durationSeconds);

        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.l() {
            @Override
            public void a(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.a(bubbleSeekBar, progress, progressFloat, fromUser);
                try {
                    setDurationValue(progressFloat);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void c(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                super.c(bubbleSeekBar, progress, progressFloat);
                applyDurationToAssets(durationSeconds,reverseMode ==1);
            }

            @Override
            public void d(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.d(bubbleSeekBar, progress, progressFloat, fromUser);
            }
        });
    }

    public interface DurationHost extends TimelineHost {
        /**
         * 刷新时间轴
         */
        void refreshTimeline();

        /**刷新预览*/
        void refreshPreview();
    }
}
