/*
 * Lets the user pick a first-layer or second-layer animation for the selected media asset and set
 * how long it lasts. The constructor requests the animation list. The response splits the items
 * into two lists, and each list gets a "none" placeholder at position 0. showEditMenu builds the
 * list, the layer radio group and the duration seek bar. Per-asset chosen positions are kept in
 * one map per layer. Tapping an item downloads its zip; when that finishes, onAnimationDownloaded
 * writes the URL and a clamped duration into the asset's AssetAnimation, clears the editor's
 * animation and posts a preview event starting at the clip's in point.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.request.ImageLoader;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.model.AnimationInfoBean;
import com.aldatro.video.model.PreviewTimelineEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.AssetAnimation;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CenterLayoutManager;
import com.meicam.sdk.NvsClip;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.widget.CirclePercentView;

import base.media.app.download.DownloadManager;
import com.aldatro.video.utils.FileNameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动画编辑
 */
public class AnimationHandler<T extends TimelineHost> extends BaseEditHandler<T>{
    /**
     * Created on primaryItems in setupRecycler; onTypeChanged swaps its data between the two layer
     * lists, so its positions are indices into whichever list is showing.
     */
    private RecyclerAdapter<AnimationInfoBean.Item> animationAdapter;
    private LinearLayout animationPanel;
    private IndicatorSeekBar durationSeekBar; // 动画时长
    private RadioGroup typeRadioGroup; // 第一层、第二层动画
    private CenterLayoutManager layoutManager; // 列表项滑动到中间

    /**
     * Position 0 of each list is a "none" placeholder with no zipUrl, so adapter positions stored
     * in the selection maps equal list indices.
     */
    private final List<AnimationInfoBean.Item> secondaryItems = new ArrayList<>();
    private final List<AnimationInfoBean.Item> primaryItems = new ArrayList<>();
    /**
     * Adapter position of the item chosen in each layer, per media asset; 0 means the "none" item.
     * Both maps are filled by clicks and by restoreSelection.
     */
    private final HashMap<MediaAsset, Integer> primarySelections = new HashMap<>();
    private final HashMap<MediaAsset, Integer> secondarySelections = new HashMap<>();
    /**
     * Updated by the seek bar only while the matching layer is checked, and read in
     * onAnimationDownloaded as the upper bound of the applied duration.
     */
    private float primaryDuration = 2; // 第一层动画的时长，单位秒
    private float secondaryDuration = 1; // 第二层动画的时长，单位秒
    /**
     * Last tapped item; releasing the seek bar downloads it again so the new duration is applied.
     */
    private AnimationInfoBean.Item selectedAnimation; // 当前选择的动画

    public AnimationHandler(EditState editState, RelativeLayout rl_content_layout, TimelineHandler<T> timelineHost) {
        super(editState, rl_content_layout, timelineHost);
        // The request starts before any panel view exists; onResponse refreshes the list only once
        // showEditMenu has built the adapter.
        loadAnimationList();
    }

    /**
     * 恢复之前的选择
     */
    private void restoreSelection(RecyclerView rvAnimation) {
        // Finds the asset's stored remote URL among each list's zipUrl values and records the
        // first match per layer. Only the layer currently checked scrolls to its match. The "none"
        // placeholders have no zipUrl, so they never match.
        try {
            if (getSelectedMediaAsset() == null) {
                return;
            }
            AssetAnimation assetAnimation = getSelectedMediaAsset().getAssetAnimation();
            if (assetAnimation == null) {
                return;
            }
            for (int i = 0; i < primaryItems.size(); i++) {
                AnimationInfoBean.Item item = primaryItems.get(i);
                // An asset without a URL records no position, so no row of this layer shows the
                // check mark.
                if (!TextUtils.isEmpty(assetAnimation.getRemoteAnimationUrl()) && assetAnimation.getRemoteAnimationUrl().equals(item.zipUrl)) {
                    primarySelections.put(getSelectedMediaAsset(), i);
                    if (typeRadioGroup.getCheckedRadioButtonId() == R.id.rb_primary) {
                        scrollToSelected(rvAnimation, i);
                    }
                    break;
                }
            }
            for(int i = 0; i < secondaryItems.size(); i++) {
                AnimationInfoBean.Item item = secondaryItems.get(i);
                if (!TextUtils.isEmpty(assetAnimation.getRemoteAnimationUrl()) && assetAnimation.getRemoteAnimationUrl().equals(item.zipUrl)) {
                    secondarySelections.put(getSelectedMediaAsset(), i);
                    if (typeRadioGroup.getCheckedRadioButtonId() == R.id.rb_secondary) {
                        scrollToSelected(rvAnimation, i);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * 动画下载完成
     */
    private void onAnimationDownloaded(AnimationInfoBean.Item item, String assetFilePath) {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        recordEdit("动画");
        // 如果编辑的时长小于配置的动画时间，则以编辑的时长为准
        long currentMicros = (long) (getSelectedMediaAsset().getCompositedTime(getEditor()) * microsPerSecond);
        // The layer is read when the download finishes, not when the item was tapped, so the
        // duration of whichever layer is checked at that moment is used.
        long assetAnimationDurationsMicro = (long) ((typeRadioGroup.getCheckedRadioButtonId() == R.id.rb_primary ? primaryDuration : secondaryDuration) * 1000 * 1000);
        // Takes the smaller of the clip's time and the configured duration. Example: a clip of
        // 1,500,000 µs with primaryDuration 2 gives 2,000,000 µs here, so 1,500,000 µs is kept.
        long animationDurationsMicro = currentMicros >= assetAnimationDurationsMicro ? assetAnimationDurationsMicro : currentMicros;
        // The asset's existing AssetAnimation is updated in place rather than replaced.
        AssetAnimation assetAnimation = getSelectedMediaAsset().getAssetAnimation();
        assetAnimation.setRemoteAnimationUrl(item.zipUrl);
        assetAnimation.setDuration((double) animationDurationsMicro / microsPerSecond);
        getEditor().clearAnimation(getSelectedMediaAsset());
        // 重新定位到起点
        NvsClip nvsClip = getEditor().getClipOfAsset(getSelectedMediaAsset());
        if (nvsClip != null) {
            // Previews only the span the animation covers, starting at the clip's in point; no
            // event is posted when the asset has no clip.
            getEventBus().post(new PreviewTimelineEvent(nvsClip.getInPoint(), animationDurationsMicro));
        }
        postExportVipCheck();
        // The panel is shown once the asset's animation is valid.
        updatePanelVisibility();
    }

    /**
     * 初始化动画列表
     */
    private void setupRecycler(RecyclerView rvAnimation) {
        // CenterLayoutManager is what smoothScrollToItem uses to bring a row to the middle.
        layoutManager = new CenterLayoutManager(getActivity2(), RecyclerView.HORIZONTAL, false);
        rvAnimation.setLayoutManager(layoutManager);
        (animationAdapter = new RecyclerAdapter<AnimationInfoBean.Item>(getActivity2(), primaryItems, new int[]{R.layout.panel_animation}) {
            @Override
            protected void bindItem(RecyclerViewHelper viewHelper, AnimationInfoBean.Item item) {
                // 第一项为无
                if (viewHelper.getAdapterPosition() == 0) {
                    ImageView imageView = (ImageView) viewHelper.getView(R.id.iv_thumbnail);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    viewHelper.setImageResource2(R.id.iv_thumbnail, R.mipmap.ic_close_no_tint);
                } else {
                    ImageView imageView = (ImageView) viewHelper.getView(R.id.iv_thumbnail);
                    ImageLoader.loadImage(getActivity2(), imageView, item.previewUrl, R.mipmap.default_error);
                }
                // The check mark is set only when the asset has a recorded position for the
                // checked layer; otherwise the row keeps its inflated state.
                switch (typeRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_primary:
                        Integer primarySelection = primarySelections.get(getSelectedMediaAsset());
                        if (primarySelection != null) {
                            viewHelper.getView(R.id.iv_selected).setVisibility(primarySelection == viewHelper.getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);
                        }
                        break;
                    case R.id.rb_secondary:
                        Integer secondarySelection = secondarySelections.get(getSelectedMediaAsset());
                        if (secondarySelection != null) {
                            viewHelper.getView(R.id.iv_selected).setVisibility(secondarySelection == viewHelper.getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);
                        }
                        break;
                }
                // showLoading and progress are written by the download callbacks in
                // downloadAnimation, which then refresh the list.
                CirclePercentView circleProgress = (CirclePercentView) viewHelper.getView(R.id.progress_circular);
                circleProgress.setVisibility(item.showLoading ? View.VISIBLE : View.GONE);
                circleProgress.setPercentage(item.progress);
                viewHelper.setText2(R.id.tv_animation_name, item.title);
                // Records the tapped position for the checked layer before acting, so the check
                // mark moves even if the download later fails.
                viewHelper.getRootView().setOnClickListener(view -> {
                    try {
                        selectedAnimation = item;
                        switch (typeRadioGroup.getCheckedRadioButtonId()) {
                            case R.id.rb_primary:
                                primarySelections.put(getSelectedMediaAsset(), viewHelper.getAdapterPosition());
                                break;
                            case R.id.rb_secondary:
                                secondarySelections.put(getSelectedMediaAsset(), viewHelper.getAdapterPosition());
                                break;
                        }
                        // 如果选择的是无
                        if (viewHelper.getAdapterPosition() == 0) {
                            notifyDataSetChanged();
                            recordEdit("动画");
                            getSelectedMediaAsset().assetAnimation = new AssetAnimation();
                            getEditor().clearAnimation(getSelectedMediaAsset());
                            // 重新定位到起点
                            NvsClip nvsClip = getEditor().getClipOfAsset(getSelectedMediaAsset());
                            if (nvsClip != null) {
                                getEventBus().post(new PreviewTimelineEvent(nvsClip.getInPoint(), 3 * 1000 * 1000));
                            }
                            postExportVipCheck();
                            updatePanelVisibility();
                            return;
                        }
                        // The download runs asynchronously and finishEdit is called without
                        // waiting for it; the asset's model changes only in onAnimationDownloaded.
                        downloadAnimation(item);
                        finishEdit();
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                    // Reached after a download starts or after an exception; the "none" branch
                    // returns earlier and refreshes before it returns.
                    notifyDataSetChanged();
                });
            }

            @Override
            public long getItemId(int position) {
                // Ids are list positions, which is what the setHasStableIds(true) call below
                // relies on.
                return position;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                // Every bound holder is marked non-recyclable, so each row keeps its own view;
                // both bind overloads do this.
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position, payloads);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.setIsRecyclable(false);
                super.onBindViewHolder(holder, position);
            }
        }).setHasStableIds(true);
        rvAnimation.setFocusableInTouchMode(false);
        rvAnimation.setAdapter(animationAdapter);
        // A large view cache keeps many already-bound rows around instead of rebinding them.
        rvAnimation.setItemViewCacheSize(100);
    }

    /**
     * 选择第一层或第二层事件
     */
    private void onTypeChanged(RecyclerView rvAnimation, RadioGroup radioGroup, int checkedId) {
        // Switching layer shows that layer's duration on the seek bar, swaps the adapter data and
        // sets the adapter again so every row rebinds. It then jumps, without animation, to the
        // asset's recorded position in that layer.
        switch (checkedId) {
            case R.id.rb_primary:
                durationSeekBar.setProgress(primaryDuration);
                animationAdapter.replaceData(primaryItems);
                rvAnimation.setAdapter(animationAdapter);
                Integer primarySelection = primarySelections.get(getSelectedMediaAsset());
                if (primarySelection != null) {
                    rvAnimation.scrollToPosition(primarySelection);
                }
                break;
            case R.id.rb_secondary:
                durationSeekBar.setProgress(secondaryDuration);
                animationAdapter.replaceData(secondaryItems);
                rvAnimation.setAdapter(animationAdapter);
                Integer secondarySelection = secondarySelections.get(getSelectedMediaAsset());
                if (secondarySelection != null) {
                    rvAnimation.scrollToPosition(secondarySelection);
                }
                break;
        }
    }

    /**
     * 滚动到指定标签居中
     */
    private void smoothScrollToItem(RecyclerView rvAnimation, int position) {
        // A fresh RecyclerView.State is passed because only the target position matters to the
        // scroll.
        layoutManager.smoothScrollToPosition(rvAnimation, new RecyclerView.State(), position);
    }

    /**
     * 更新面板显示
     */
    private void updatePanelVisibility() {
        if (getSelectedMediaAsset() == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the panel's space in the layout when the asset has no
        // valid animation.
        if (getSelectedMediaAsset().assetAnimation.isValid()) {
            animationPanel.setVisibility(View.VISIBLE);
        } else {
            animationPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载动画列表
     */
    private void loadAnimationList() {
        getActivity2().activityHelper.listAnimations(UserSession.getInstance().getUserId(), new RequestOptions(false, true, "AnimHandler", new CacheableResponseListener<AnimationInfoBean>() {
            @Override
            public void onResponse(AnimationInfoBean response) {
                super.onResponse(response);
                try {
                    // Clearing first makes a repeated onResponse rebuild the lists instead of
                    // appending to them.
                    secondaryItems.clear();
                    primaryItems.clear();
                    if (response.data != null && response.data.size() > 0) {
                        for (AnimationInfoBean.Item data : response.data) {
                            if (data.type == 1) { // type 1 为第二层，其余为第一层
                                secondaryItems.add(data);
                            } else {
                                primaryItems.add(data);
                            }
                        }
                    }
                    // Placeholders are added even when the response has no data, so each list has
                    // at least one item and position 0 is always "none". Each list gets its own
                    // object because loading state is stored per item.
                    AnimationInfoBean.Item removeItem = new AnimationInfoBean.Item();
                    removeItem.title = "无";
                    primaryItems.add(0, removeItem);
                    AnimationInfoBean.Item removeItem2 = new AnimationInfoBean.Item();
                    removeItem2.title = "无";
                    secondaryItems.add(0, removeItem2);
                    // The list is refreshed and the selection restored only when the panel has
                    // been built; otherwise showEditMenu does this later.
                    if (animationAdapter != null && contentView != null) {
                        RecyclerView rvAnimation = contentView.findViewById(R.id.rv_animation);
                        onTypeChanged(rvAnimation, typeRadioGroup, typeRadioGroup.getCheckedRadioButtonId());
                        restoreSelection(rvAnimation);
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        }));
    }

    /**
     * 滚动到选中的效果位置
     */
    private void scrollToSelected(RecyclerView rvAnimation, int position) {
        // The refresh is requested first and the smooth scroll follows 200 ms later.
        animationAdapter.notifyDataSetChanged();
        rvAnimation.postDelayed(() -> smoothScrollToItem(rvAnimation, position), 200);
    }

    /**
     * 下载动画
     */
    private void downloadAnimation(AnimationInfoBean.Item item) {
        // The file is saved under the external files directory in jy_animation, with a name
        // derived from the zip URL.
        item.showLoading = true;
        if (animationAdapter != null) {
            animationAdapter.notifyDataSetChanged();
        }
        DownloadManager.download(item.zipUrl, MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_animation/", FileNameUtils.getCacheName(FileUtils.getFileName(item.zipUrl)),
                new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                // On failure only the loading ring is hidden; the asset's animation is left
                // unchanged.
                item.showLoading = false;
                if (animationAdapter != null) {
                    animationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(String assetFilePath) {
                item.showLoading = false;
                if (animationAdapter != null) {
                    animationAdapter.notifyDataSetChanged();
                }
                // The loader is cleared before applying, so the ring is gone by the time the
                // preview event is posted.
                onAnimationDownloaded(item, assetFilePath);
            }

            @Override
            public void onProgress(float progress) {
                // The raw progress value is what bindItem passes to setPercentage.
                item.progress = progress;
                if (animationAdapter != null) {
                    animationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // The lists are refilled only by loadAnimationList, which only the constructor calls.
        primaryItems.clear();
        secondaryItems.clear();
        primarySelections.clear();
        secondarySelections.clear();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.panel_edit_animation;
    }

    @Override
    public void showEditMenu(SelectedAsset obj) {
        super.showEditMenu(obj);
        // Cleared so that releasing the seek bar does not re-download an item chosen for a
        // previously shown asset.
        selectedAnimation = null;
        RecyclerView rvAnimation = contentView.findViewById(R.id.rv_animation);
        // A new adapter and layout manager are created each time the menu is shown.
        setupRecycler(rvAnimation);
        animationPanel = contentView.findViewById(R.id.animation_panel);
        typeRadioGroup = contentView.findViewById(R.id.rg_animation_type);
        typeRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> onTypeChanged(rvAnimation, radioGroup, i));
        durationSeekBar = contentView.findViewById(R.id.duration_seekbar);
        if (getSelectedMediaAsset() != null) {
            // The maximum is the clip's composited time in the same seconds unit as the durations,
            // so a chosen duration cannot exceed the clip.
            durationSeekBar.setMax((float) getSelectedMediaAsset().getCompositedTime(getEditor()));
        }
        durationSeekBar.setProgress(primaryDuration);
        durationSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // The edit is recorded when dragging starts, before any duration changes.
                recordEdit("动画时长");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                try {
                    switch (typeRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_primary:
                            // The final value is stored, then the selected item is downloaded
                            // again so onAnimationDownloaded reapplies it with the new length.
                            primaryDuration = seekBar.getProgressFloat();
                            break;
                        case R.id.rb_secondary:
                            secondaryDuration = seekBar.getProgressFloat();
                            break;
                    }
                    if (selectedAnimation != null) {
                        downloadAnimation(selectedAnimation);
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Keeps the checked layer's duration in step with the drag.
                switch (typeRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_primary:
                        primaryDuration = seekParams.progressFloat;
                        break;
                    case R.id.rb_secondary:
                        secondaryDuration = seekParams.progressFloat;
                        break;
                }
            }
        });
        // Runs after the radio group is assigned because restoreSelection reads its checked
        // button.
        restoreSelection(rvAnimation);
        updatePanelVisibility();
    }
}
