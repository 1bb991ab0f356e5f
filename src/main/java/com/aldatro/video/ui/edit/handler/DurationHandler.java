/*
 * Lets the user set how long the selected image is shown, by dragging a ruler, picking from a
 * scale popup or typing a value, then writes that length to one image or to every image asset. All
 * three inputs share the field duration: each one updates it and the label, and the popup and
 * dialog also recentre the ruler, which counts in hundredths of a second. showEditMenu must run
 * first, because it binds the views that the listeners and hideRangeView use. On apply, applyTrim
 * records an undo step and sets the durations, then either calls DurationListener.onSure or
 * rebuilds the timeline itself and posts a RefreshTimeEvent.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.density.NumberFormatUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshTimeEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.widget.InfinityRulerView;
import com.aldatro.video.widget.InputDialog;
import com.aldatro.video.widget.popwindow.ScalePopWindow;

public class DurationHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    /**
     * Optional host hook; when one is set, applyTrim calls onSure instead of doing the rebuild and
     * refresh itself.
     */
    public interface DurationListener extends TimelineHost {
        void onSure();
    }

    /**
     * Set only through setCallback; while it is null, applyTrim takes the path that refreshes the
     * timeline itself.
     */
    private DurationListener callback;

    // ---- RulerBar 编辑 ----
    /** 是否统一应用到所有图片 */
    private boolean applyToAll = false;
    private TextView durationText;
    private ImageView toggleImage;
    private View rangeView;
    private InfinityRulerView ruler;
    /** 当前选择的图片展示时长 */
    private double duration = 0.0;

    public void setCallback(DurationListener callback) {
        this.callback = callback;
    }

    public DurationHandler(EditState editState, RelativeLayout container, TimelineHandler<T> callback) {
        super(editState, container, callback);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // Reacts only when the selected asset belongs to the current composition, so other
        // selections leave the panel as it is.
        if (event instanceof SelectedAsset && getSelectedMediaAsset() != null) {
            if (getComposition2().getAssets().contains(getSelectedMediaAsset())) {
                resetView();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.picture_image_editing_duration_layout;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        // The apply-to-all switch starts off each time the menu is opened.
        this.applyToAll = false;
        // 获取控制视图
        durationText = contentView.findViewById(R.id.picture_video_duration_text);
        toggleImage = contentView.findViewById(R.id.toggle_image);
        rangeView = contentView.findViewById(R.id.toggle_image_layout);
        ruler = contentView.findViewById(R.id.infinityRuler);
        // With no selected asset, duration keeps the value it held before and the label keeps its
        // old text.
        if(getSelectedMediaAsset() != null) {
            duration = getSelectedMediaAsset().range.duration;
            durationText.setText("当前选择：" + NumberFormatUtils.formatDecimal(getSelectedMediaAsset().range.duration, 2) + "秒");
        }
        // 基础控件初始化
        rangeView.setOnClickListener(this::onToggleImage);
        durationText.setOnClickListener(this::onShowPopup);
        KeyframeEditor.setPressFeedback(durationText);
        // 注册面板关闭事件
        setDismissListener(new PanelCallback() {
            @Override
            public void onApply() {
                applyTrim(duration);
            }

            @Override
            public void close() {
            }
        });
        // Runs after duration has been read, so the ruler opens centred on the asset's current
        // length.
        setupRuler();
    }

    /**
     * Because this is a field initializer, getActivity2() is called once, just after the
     * BaseEditHandler constructor returns. A scale choice updates duration and the label, while
     * the reset action opens a typed-input dialog instead.
     */
    private ScalePopWindow popupWindow = new ScalePopWindow(getActivity2(), new ScalePopWindow.ScaleListener() {
        @Override
        public void onScaleSelected(float value) {
            duration = value;
            durationText.setText("当前选择：" + NumberFormatUtils.formatDecimal(duration, 2) + "秒");
            updateRulerCenter();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onReset() {
            showInputDialog();
        }

        private InputDialog inputDialog;
        private void showInputDialog() {
            inputDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void sure(String content) {
                    if (TextUtils.isEmpty(content)) return;
                    try {
                        // Text that is not a number throws NumberFormatException, which the catch
                        // below logs, and duration stays unchanged.
                        float value = Float.parseFloat(content);
                        // Values below the ruler's lower limit of 0.01 s are ignored.
                        if (value < 0.01f) return;
                        duration = value;
                        durationText.setText("当前选择：" + NumberFormatUtils.formatDecimal(duration, 2) + "秒");
                        updateRulerCenter();
                    } catch (Exception e) {
                        LogUtils.error(logTag, e.getMessage());
                    }
                }

                @Override
                public void cancel() {
                }
            }, InputDialog.DialogType.INPUT, false);

            inputDialog.setTitleText("设置图片展示时长");
            inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if(getSelectedMediaAsset() != null) {
                // The dialog is prefilled with the asset's stored duration, not with the value
                // currently picked on the ruler.
                inputDialog.setInputText(""+ NumberFormatUtils.formatDecimal(getSelectedMediaAsset().range.duration, 2));
            }
            inputDialog.show();
        }
    });

    private void updateRulerCenter() {
        // Converts seconds to ruler units of 0.01 s, rounded to the nearest unit: 2.345 s gives
        // 234.5, which rounds to 235.
        float target = (float) Math.round(duration * 100f);
        ruler.setCenterScale(target);
    }

    private void setupRuler() {
        updateRulerCenter();

        ruler.setValueChanged(new InfinityRulerView.RulerValueListener() {
            @Override
            public void onValueChanged(float t) {
                // Reverses updateRulerCenter: a ruler value of 235.4 rounds to 235 and becomes
                // 2.35 s.
                duration = (Math.round(t)) / 100.0;
                durationText.setText("当前选择：" + NumberFormatUtils.formatDecimal(duration, 2) + "秒");
            }

            @Override
            public void onSettled() {
            }
        });
        // 上下文解析：设置标尺最小值1
        ruler.setOnValueHandlerListener(new InfinityRulerView.ValueHandler() {
            @Override
            public InfinityRulerView.ValueResult resolveLower(float selected) {
                // A lower bound of 1 ruler unit is 0.01 s, the same floor the typed input
                // enforces; the flag is true once the selection reaches or passes that bound.
                return new InfinityRulerView.ValueResult(1f, (selected <= 1f));
            }

            @Override
            public InfinityRulerView.ValueResult resolveUpper(float selected) {
                return null;
            }
        });
    }

    private void onToggleImage(View view) {
        // Flips the switch and swaps the drawable to match; only applyTrim reads the flag.
        applyToAll = !applyToAll;
        toggleImage.setImageResource(applyToAll ? R.drawable.bg_selected_switch_a8aafa :
                R.drawable.bg_unselected_switch_313349);
    }

    private void onShowPopup(View view) {
        if(popupWindow != null) {
            popupWindow.showAtBottom(2131492967);
        }
    }

    @SuppressLint("SetTextI18n")
    private void applyTrim(double duration) {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        // Recorded before any duration changes, so undo brings back the lengths as they were.
        recordEdit("裁剪时长");// 恢复前的最后一次记录的操作
        if (applyToAll) {
            // Apply-to-all changes only image assets; assets of any other media type keep their
            // ranges.
            for (MediaAsset asset : getComposition2().getAssets()) {
                if (asset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                    asset.range.setDuration(duration);
                }
            }
        } else {
            getSelectedMediaAsset().range.setDuration(duration);
        }
        // When a listener is set, the rebuild, layout refresh and event posting below are skipped
        // and left to onSure.
        if(callback != null) {
            callback.onSure();
        } else {
            getEditor().rebuildAll();
            refreshTimelineLayout();
            RefreshTimeEvent event = new RefreshTimeEvent();
            event.currentTime = getCurrentTime();
            // The timeline length is sent in microseconds: 12.5 s becomes 12,500,000.
            event.duration = (long) (getEditor().getTimelineDurationSeconds() * 1000000.0);
            getEventBus().post(event);
            if(timeline != null) {
                timeline.updateSlideView(getSelectedMediaAsset());
            }
        }
    }

    // 隐藏 RangeView
    public void hideRangeView() {
        // rangeView is bound in showEditMenu, so this may only be called after the menu has been
        // shown.
        rangeView.setVisibility(View.INVISIBLE);
    }
}
