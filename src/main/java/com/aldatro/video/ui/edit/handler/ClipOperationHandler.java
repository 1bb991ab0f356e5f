/*
 * Applies clip-level edits to the composition's asset list and forwards timeline transition-view
 * clicks to the host's onClipClick. removeAsset deletes one asset and insertAssets adds picked
 * media after a given index. After each change, relative asset times are recomputed, playback
 * stops, the timeline layout refreshes, and ResetCompositionEvent and RebuildAllItemView are
 * posted so listeners rebuild from the updated composition.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.model.RebuildAllItemView;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.picselect.CustomTranslationActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.MainThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class ClipOperationHandler<T extends ClipOperationHandler.ClipCallback> extends BaseEditHandler<T> {

    /**
     * Always runs the layout refresh, unlike the constructor that takes useCustomLayout.
     */
    public ClipOperationHandler(EditState editState, TimelineHandler<T> timelineHandler) {
        super(editState, timelineHandler);
        initLayout();
        timeline.setOnTransViewClick((v, clip, index) -> {
            onTransViewClick(v, clip, index);
        });
    }

    /**
     * Calls refreshAll immediately, then finishEdit 500 ms later on the main thread.
     */
    private void initLayout() {
        refreshAll();
        MainThreadHelper.getInstance().runOnMainDelayed(() -> refreshLater(), 500);
    }

    private void refreshLater() {
        finishEdit();
    }

    /**
     * Shared refresh after the asset list changes; insertAssets performs the same steps inline.
     */
    private void refreshAfterChange() {
        stopPlayback();
        timeline.updateAssetLayoutWithoutCover(null);
        getEventBus().post(new ResetCompositionEvent(getComposition2()));
        getEventBus().post(new RebuildAllItemView());
    }

    private void onTransViewClick(View v, MediaAsset clip, int index) {
        if (editTarget != null) {
            editTarget.onClipClick(clip, index);
        }
    }

    private void onTransViewClickAlt(View v, MediaAsset clip, int index) {
        if (editTarget != null) {
            editTarget.onClipClick(clip, index);
        }
    }

    /**
     * Runs initLayout only when useCustomLayout is true.
     */
    public ClipOperationHandler(EditState editState, boolean useCustomLayout, TimelineHandler<T> timelineHandler) {
        super(editState, timelineHandler);
        if (useCustomLayout) {
            initLayout();
        }
        timeline.setOnTransViewClick((v, clip, index) -> {
            onTransViewClickAlt(v, clip, index);
        });
    }

    public interface ClipCallback extends TimelineHost {
        void onClipClick(MediaAsset clip, int index);
    }

    /**
     * Ignores null or assets not in the composition, and refuses with a toast to remove the last
     * remaining one. Otherwise it records the edit, removes the asset, recomputes times, clears
     * the selection, returns the menu to its base and refreshes 250 ms later.
     */
    public void removeAsset(MediaAsset source) {
        if (source == null) return;
        if (!getComposition2().getAssets().contains(source)) return;

        List<MediaAsset> allAssets = getComposition2().getAssets();
        if (allAssets.size() <= 1) {
            getActivity2().showToast("至少保留一个素材");
        } else {
            recordEdit("删除视频");
            allAssets.remove(source);
            getComposition2().refreshAllRelativeAssetTime();
            getEventBus().post(SelectedAsset.createEmpty());
            MenuManager.getInstance().popToBase();
            getActivity2().handler.postDelayed(()->{
                refreshAfterChange();
            },250);
        }
    }

    /**
     * Does nothing for empty input or when there is no video track. Each entry becomes a
     * MediaAsset with its default time range, and transitions are applied. When downloadAll is set
     * and all main assets are silent, the new assets get volume 0.
     */
    public void insertAssets(int insertAfter, List<LocalMedia.DeliveryModel> entries, boolean downloadAll) {
        if (entries == null || entries.size() <= 0) return;
        if (getVideoTrack() == null) return;

        recordEdit("插入素材");
        List<MediaAsset> list = getComposition2().getAssets();
        List<MediaAsset> pendingList = new ArrayList<>();
        for (LocalMedia.DeliveryModel entry : entries) {
            MediaAsset pending = new MediaAsset(entry.localPath, TimelineUtils.getDefaultTimeRange(entry.localPath), getComposition2().editorDirectory);
            pending.setOriginPath(entry.originPath);
            pendingList.add(pending);
        }
        CustomTranslationActivity.applyTransitions(pendingList);
        if (downloadAll && getComposition2().isAllMainAssetSilence()) {
            for (MediaAsset asset : pendingList) {
                asset.volume = 0;
            }
        }
        // Inserted right after insertAfter: a value of 0 puts them at index 1, and -1 puts them at
        // the front.
        list.addAll(insertAfter + 1, pendingList);
        getComposition2().refreshAllRelativeAssetTime();
        stopPlayback();
        timeline.updateAssetLayoutWithoutCover(null);
        getEventBus().post(new ResetCompositionEvent(getComposition2()));
        getEventBus().post(new RebuildAllItemView());
    }


}
