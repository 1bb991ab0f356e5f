/*
 * Edits per-clip colour adjustments with one slider that works on one adjustment type at a time.
 * The type is held in `paramsType` and chosen from a horizontal list. `showEditMenu` binds the
 * views, the slider range and the list. Until it runs, the current-time subscription set up in the
 * constructor does nothing, because `seekBar` is still null. After that, each playhead move
 * re-reads the value, interpolated across keyframes, into the slider and label. Slider drags write
 * through `applyAdjustValue`. That method may first create a keyframe, then writes either the
 * selected clip (plus its selected keyframe) or every clip. A drag records one undo step when it
 * is released.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.ParamsType;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.aldatro.video.utils.FloatFormatter;
import com.widget.BubbleSeekBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class AdjustHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Key into the adjust getters, setters and ranges below; it starts on brightness, so the first
     * slider range is -1..1.
     */
    @ParamsType
    private String paramsType = "brightness";
    /**
     * When true, slider drags and reset act on every clip in the composition instead of only the
     * selected clip.
     */
    protected boolean toggled = false;
    private ImageView toggleView;
    private TextView valueText;
    private BubbleSeekBar seekBar;

    public AdjustHandler(EditState editState, RelativeLayout container, TimelineHandler<T> handler) {
        super(editState, container, handler);
        // Keeps the slider in sync with playback: each time value is the playhead position passed
        // to `getAdjustValueAt`, so a clip with keyframes shows the interpolated value at that
        // moment.
        disposables.add(editState.subscribeCurrentTime(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                MediaAsset asset = getSelectedMediaAsset();
                if (asset == null) {
                    return;
                }
                // The views are only looked up in `showEditMenu`, so time events that arrive
                // before the panel is shown are ignored here.
                if (seekBar == null) {
                    return;
                }
                double value = KeyframeEditor.getAdjustValueAt(getComposition2(), asset.videoAdjust, aLong, paramsType);
                valueText.setText(FloatFormatter.format((float) value, 1));
                // This is a programmatic `setProgress`, so the listener's `fromUser` check keeps
                // it from writing the value back into the clip.
                seekBar.setProgress((float) value);
            }
        }));
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Reads the clip's base value, ignoring keyframes. It returns 0 when no clip or adjust object
     * is selected, or for a type name not listed below.
     */
    private double getAdjustValue(String paramsType) {
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null || asset.videoAdjust == null) {
            return 0;
        }
        switch (paramsType) {
            case "brightness":
                return asset.videoAdjust.getBrightness();
            case "contrast":
                return asset.videoAdjust.getContrast();
            case "saturation":
                return asset.videoAdjust.getSaturation();
            case "vignetting":
                return asset.videoAdjust.getVignetting();
            case "fade":
                return asset.videoAdjust.getFade();
            case "luminance":
                return asset.videoAdjust.getLuminance();
            case "shappen":
                return asset.videoAdjust.getShappen();
            case "blur":
                return asset.videoAdjust.getBlur();
            case "vibrance":
                return asset.videoAdjust.getVibrance();
            case "gamma":
                return asset.videoAdjust.getGamma();
            case "particle":
                return asset.videoAdjust.getParticle();
            case "exposure":
                return asset.videoAdjust.getExposure();
            case "beauty":
                return asset.videoAdjust.getBeauty();
        }
        return 0;
    }

    private void setupParamList(RecyclerView rvParamsList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity2());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Each row carries a type string that must match one of the case labels used here for the
        // slider to read and write anything.
        List<VevEditorBean> paramsBeans = VevEditBean.getInstance().initNewParamsBean(getActivity2());
        rvParamsList.setLayoutManager(layoutManager);
        rvParamsList.setAdapter(new RecyclerAdapter<VevEditorBean>(getActivity2(), paramsBeans, new int[]{R.layout.item_new_params_view}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, VevEditorBean item) {
                ImageView ivParamsIcon = (ImageView) helper.getView(R.id.iv_params_icon);
                helper.setText2(R.id.tv_params_name, item.getName());
                ivParamsIcon.setImageResource(item.getResId());
                // Only the row whose type equals the current `paramsType` is drawn in the accent
                // colour. The others get a gray icon and white text.
                if (paramsType.equals(item.getParamsType())) {
                    tintDrawable(ivParamsIcon.getDrawable(), ColorStateList.valueOf(getActivity2().getResources().getColor(R.color.app_color))); // 设置选中颜色
                    helper.setTextColor2(R.id.tv_params_name, getActivity2().getResources().getColor(R.color.app_color)); // 设置字体颜色
                } else {
                    tintDrawable(ivParamsIcon.getDrawable(), ColorStateList.valueOf(getActivity2().getResources().getColor(R.color.gray3)));
                    helper.setTextColor2(R.id.tv_params_name, getActivity2().getResources().getColor(R.color.white)); // 设置字体颜色
                }
                helper.getRootView().setOnClickListener(v -> {
                    paramsType = item.getParamsType();
                    // The range is set before the progress so the new value fits the new bounds.
                    // For example, switching from brightness to blur sets max 1, then min 0,
                    // replacing -1..1.
                    PointF range = getParamRange(paramsType);
                    seekBar.setMax(range.y);
                    seekBar.setMin(range.x);
                    // Rebinds every row so the highlight moves to the row just tapped.
                    notifyDataSetChanged();
                    MediaAsset asset = editState.getSelectedMediaAsset();
                    if (asset == null) {
                        return;
                    }
                    // Same lookup as the time subscription, so the slider shows the new type's
                    // value at the current playhead.
                    double value = KeyframeEditor.getAdjustValueAt(getComposition2(), asset.videoAdjust, getCurrentTime(), paramsType);
                    valueText.setText(FloatFormatter.format((float) value, 1));
                    seekBar.setProgress((float) value);
                });
            }
        });
    }

    /**
     * toggled is the flag passed as applyToAll when the slider is dragged or reset is tapped.
     */
    private void toggleSelected(View v) {
        // The view's selected state mirrors the flag, so the toggle looks on whenever drags and
        // reset apply to all clips.
        toggled = !toggled;
        toggleView.setSelected(toggled);
    }

    private void onResetClick(View v) {
        // After resetting, the slider shows the selected clip's base value from `getAdjustValue`.
        // The label gets the raw float text, not the one-decimal format used elsewhere.
        resetAdjust(toggled);
        seekBar.setProgress((float) getAdjustValue(paramsType));
        valueText.setText(seekBar.getProgressFloat() + "");
    }

    private void resetAdjust(boolean applyToAll) {
        // With no edit target nothing is reset and `finishEdit` is not called.
        if (editTarget == null) {
            return;
        }
        if (applyToAll) {
            // Resets the base adjust of every clip, then every keyframe's adjust; clips without
            // keyframes skip the inner loop.
            for (MediaAsset asset : getComposition2().getAssets()) {
                if (asset.videoAdjust != null) {
                    asset.videoAdjust.reset();
                }
                List<Keyframe> keyframes = asset.keyframes;
                if (keyframes.isEmpty()) {
                    continue;
                }
                for (Keyframe keyframe : keyframes) {
                    keyframe.videoAdjust.reset();
                }
            }
        } else {
            // A selected keyframe takes priority: only its adjust is reset, and the clip's base
            // adjust is left as it is.
            if (editState.getKeyframe() != null) {
                editState.getKeyframe().videoAdjust.reset();
            } else if (getSelectedMediaAsset() != null && getSelectedMediaAsset().videoAdjust != null) {
                getSelectedMediaAsset().videoAdjust.reset();
            }
        }
        finishEdit();
    }

    /**
     * Writes `progress` into the single field named by `paramsType` on the given object. A null
     * object returns before anything is applied. An unknown type changes no field but still
     * applies settings and finishes the edit.
     */
    protected void setAdjustValue(VideoAdjust videoAdjust, String paramsType, float progress) {
        if (videoAdjust == null) {
            return;
        }
        switch (paramsType) {
            case "brightness":
                videoAdjust.setBrightness(progress);
                break;
            case "contrast":
                videoAdjust.setContrast(progress);
                break;
            case "saturation":
                videoAdjust.setSaturation(progress);
                break;
            case "vignetting":
                videoAdjust.setVignetting(progress);
                break;
            case "fade":
                videoAdjust.setFade(progress);
                break;
            case "luminance":
                videoAdjust.setLuminance(progress);
                break;
            case "shappen":
                videoAdjust.setShappen(progress);
                break;
            case "blur":
                videoAdjust.setBlur(progress);
                break;
            case "vibrance":
                videoAdjust.setVibrance(progress);
                break;
            case "gamma":
                videoAdjust.setGamma(progress);
                break;
            case "particle":
                videoAdjust.setParticle(progress);
                break;
            case "beauty":
                videoAdjust.setBeauty(progress);
                break;
            case "exposure":
                videoAdjust.setExposure(progress);
                break;
            default:
                break;
        }
        // Always pushes the selected clip to the editor, whichever adjust object was passed in.
        // During an apply-to-all loop this therefore runs once per clip.
        getEditor().applyClipSettings(getSelectedMediaAsset());
        finishEdit();
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_adjust;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        if (contentView == null) {
            return;
        }
        // Views are looked up on every call, so each opening of the menu rebinds listeners to the
        // freshly shown content.
        toggleView = contentView.findViewById(R.id.tv_toggle);
        valueText = contentView.findViewById(R.id.tv_brightness_value);
        toggleView.setOnClickListener(this::toggleSelected);
        setupParamList(contentView.findViewById(R.id.params_list));
        contentView.findViewById(R.id.tv_reset).setOnClickListener(this::onResetClick);
        BubbleSeekBar seekBar = this.seekBar = contentView.findViewById(R.id.seekBar);
        PointF range = getParamRange(paramsType);
        seekBar.setMax(range.y);
        seekBar.setMin(range.x);
        // With a selected clip the value comes from keyframe interpolation at the playhead.
        // Otherwise the slider falls back to `getAdjustValue`, which gives 0 when nothing is
        // selected.
        if (asset != null && asset.selectedMediaAsset != null) {
            MediaAsset mediaAsset = asset.selectedMediaAsset;
            double value = KeyframeEditor.getAdjustValueAt(getComposition2(), mediaAsset.videoAdjust, getCurrentTime(), paramsType);
            seekBar.setProgress((float) value);
            valueText.setText(FloatFormatter.format((float) value, 1));
        } else {
            seekBar.setProgress((float) getAdjustValue(paramsType));
            valueText.setText(FloatFormatter.format(seekBar.getProgressFloat(), 1));
        }
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // Only drags by the user change the clip. Programmatic `setProgress` calls from
                // the time subscription and list taps return here.
                if (!fromUser) {
                    return;
                }
                try {
                    valueText.setText(FloatFormatter.format(progressFloat, 1));
                    // Any exception from the write is logged so a failing edit does not break the
                    // drag.
                    applyAdjustValue(toggled, progressFloat, paramsType);
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.getProgressOnFinally(bubbleSeekBar, progress, progressFloat, fromUser);
                // Runs once when the drag ends, so a whole drag becomes one undo step rather than
                // one per progress event.
                recordEdit("参数调节");
            }
        });
    }

    /**
     * Returns the slider bounds with x as the minimum and y as the maximum. For example, vibrance
     * gives -1.2..1.2, and any unlisted type falls to the default -1..1.
     */
    public PointF getParamRange(String paramType) {
        PointF range;
        switch (paramType) {
            case "vibrance":
                range = new PointF(-1.2f, 1.2f);
                break;
            case "vignetting":
            case "fade":
            case "particle":
            case "beauty":
            case "shappen":
                range = new PointF(0, 1);
                break;
            case "blur":
                range = new PointF(0, 1);
                break;
            case "brightness":
            case "contrast":
            case "exposure":
            case "gamma":
            case "luminance":
            case "saturation":
            default:
                range = new PointF(-1, 1);
                break;
        }
        return range;
    }

    /**
     * Writes a slider value. applyToAll comes from the toggle state.
     */
    protected void applyAdjustValue(boolean applyToAll, float progress, String paramsType) {
        if (editTarget == null) {
            return;
        }
        MediaAsset asset = getSelectedMediaAsset();
        if (asset == null) {
            return;
        }
        // 存在关键帧且未选中关键帧时，先以最近关键帧的参数添加关键帧
        if (!asset.keyframes.isEmpty() && editState.getKeyframe() == null) {
            // Seeds a new keyframe at the playhead from the nearest keyframe at or before it, or
            // from the clip's base adjust when none comes earlier. Selecting it makes this and
            // later drags edit that keyframe instead of adding more.
            Keyframe nearestKeyframe = KeyframeEditor.getKeyframeAtOrBefore(asset.keyframes, getCurrentTime());
            Keyframe addedKeyframe = addKeyframeWithAdjust(asset, nearestKeyframe == null ? asset.videoAdjust : nearestKeyframe.videoAdjust);
            if (addedKeyframe != null) {
                editState.setKeyframe(addedKeyframe);
            }
        }
        if (applyToAll) {
            // Every clip's base value is set, and then all of that clip's keyframe adjusts are
            // reset, so the uniform value is what remains across keyframed clips.
            for (MediaAsset asset1 : getComposition2().getAssets()) {
                setAdjustValue(asset1.videoAdjust, paramsType, progress);
                List<Keyframe> keyframes = asset1.keyframes;
                if (keyframes.isEmpty()) {
                    continue;
                }
                for (Keyframe keyframe : keyframes) {
                    keyframe.videoAdjust.reset();
                }
            }
        } else {
            // For one clip the value goes to both the selected keyframe, if any, and the clip's
            // base adjust. The field it uses is `this.paramsType`, not the parameter.
            Keyframe keyframe1 = editState.getKeyframe();
            if (keyframe1 != null) {
                setAdjustValue(keyframe1.videoAdjust, this.paramsType, progress);
            }
            setAdjustValue(asset.videoAdjust, this.paramsType, progress);
        }
        finishEdit();
    }

}
