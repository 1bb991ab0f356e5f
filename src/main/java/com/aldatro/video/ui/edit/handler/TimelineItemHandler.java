/*
 * Builds and maintains the editor's item strip: each composition element of one category (effects,
 * stickers, emoji, mosaics, music, picture-in-picture layers, shapes, text, watermarks) becomes an
 * ItemConfig. Once that element is near the playhead, it also gets an ItemView placed in a
 * FrameLayout row of itemContainer where it overlaps no other item in time. showEditMenu must run
 * first, since it fetches itemContainer and ties updateVisibility to the current time;
 * refreshItems then fills the rows. itemViews, itemViewMap and selectedItem are shared by every
 * path: trim and click callbacks write item times back to the composition and editor, while
 * SelectedAsset and rebuild events flow the other way to restore highlights, keyframes and
 * timings.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.RebuildAllItemView;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.EditItemIconResources;
import com.aldatro.video.ui.edit.imagefix.EditItemType;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ItemView;
import com.aldatro.video.ui.edit.view.ItemView.ItemConfig;
import com.aldatro.video.ui.edit.view.ItemView.ItemLongClickListener;
import com.aldatro.video.ui.edit.view.ItemView.ItemTrimListener;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition.AttachedMusic;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.WaveformView;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic over the host type T handed to BaseEditHandler; subclasses choose which ViewTag to load
 * and may react through the onSelectionChanged2 and onItemsRebuilt hooks, which are empty here.
 */
public abstract class TimelineItemHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    /**
     * Runtime simple name of the concrete subclass, used as the tag for every LogUtils.exception
     * call in this class.
     */
    protected final String className = getClass().getSimpleName();
    /**
     * Vertical holder of row FrameLayouts, each row holding ItemViews; it stays null until
     * showEditMenu fetches it, and addTextItem returns null while it is null.
     */
    protected ViewGroup itemContainer;
    /**
     * Starts at 1 but the constructor replaces it with the screen width in pixels; half of it,
     * converted to time, is the look-ahead that decides whether a new item gets its view at once.
     */
    private int zoomLevel = 1;
    /**
     * Only views that really exist, in creation order; selection, syncing and removeView walk this
     * list, so configs still waiting in itemViewMap without a view are not reached by them.
     */
    protected List<ItemView> itemViews = new ArrayList<>();
    /**
     * Every added item keyed by its config, in insertion order; a null value marks an item whose
     * view has not been created yet, which updateVisibility fills in later when the item comes
     * into view.
     */
    protected LinkedHashMap<ItemConfig, ItemView> itemViewMap = new LinkedHashMap<>();
    /**
     * The highlighted view or null; toggleSelection is the main writer, and removeView and
     * onItemDragEnd also change it.
     */
    protected ItemView selectedItem;
    /**
     * Kept as one instance so addTextItem can cancel the pending post before reposting it,
     * collapsing a burst of additions into a single playhead update.
     */
    private final Runnable refreshTask = () -> updatePlayhead();
    /**
     * Both are read once at construction; nvsTimeline supplies clipLength for new configs and for
     * configs resynced by syncItemTiming.
     */
    protected NvsVideoTrack videoTrack;
    protected NvsTimeline nvsTimeline;

    public TimelineItemHandler(EditState state, RelativeLayout timeline, TimelineHandler<T> callback) {
        super(state, timeline, callback);
        videoTrack = getVideoTrack();
        nvsTimeline = getTimeline();
        // Overwrites the initial value of 1 with the screen width in pixels; addTextItem and
        // createItemView halve it for their look-ahead.
        zoomLevel = MediaFileUtils.getScreenWidth(getActivity2());
    }

    /**
     * Returns the existing view for a config or creates one with no preset row. Clearing hidden in
     * both branches ends the pending state that updateVisibility sets before posting a creation,
     * so a later pass can schedule the next missing view.
     */
    private ItemView obtainItemView(ItemConfig config) {
        ItemView itemView = itemViewMap.get(config);
        if (itemView != null) {
            config.hidden = false;
            return itemView;
        }
        itemView = createItemView(config, null);
        config.hidden = false;
        return itemView;
    }

    /**
     * Builds the selection for a click. When the preceding toggle cleared selectedItem, an empty
     * selection comes back and no scrolling happens; otherwise the playhead is first moved inside
     * the selected item. The asset wins when both arguments are given; the callers in this class
     * pass one value and null for the other.
     */
    private SelectedAsset createSelectedAsset(MediaAsset asset, VideoTextEntity entity) {
        if (selectedItem == null)
            return SelectedAsset.createEmpty();
        scrollToSelected();
        SelectedAsset selectedAsset = null;
        if (asset != null) {
            selectedAsset = new SelectedAsset(asset);
        } else {
            selectedAsset = new SelectedAsset(entity);
        }
        return selectedAsset;
    }

    /**
     * Copies a trimmed or moved music item back into its AttachedMusic. The item start in
     * microseconds becomes seconds, so 3,000,000 becomes 3.0.
     */
    private void updateMusicConfig(AttachedMusic attachedMusic, ItemConfig config, boolean ignorePosition) {
        // The old start is kept so the lyric text can be shifted by old minus new; moving from 2.0
        // s to 3.0 s passes -1.0 to refreshPosition.
        double musicStartTime = attachedMusic.startTime;
        attachedMusic.startTime = config.startTime / 1E06;
        // Computed before the trim range is overwritten, so it compares the stored range with the
        // new config; the waveform is reloaded only when trim start or duration changed, not on a
        // plain move.
        boolean needLoadWaveform = config.trimInTime != attachedMusic.musicTrimRange.getStartTimeL() || config.duration != attachedMusic.musicTrimRange.getDurationL();
        // A negative trimInTime leaves the stored trim range untouched.
        if (config.trimInTime >= 0) {
            attachedMusic.musicTrimRange.setStartTime(config.trimInTime);
            attachedMusic.musicTrimRange.setDuration(config.duration);
        }
        attachedMusic.musicText.refreshPosition(musicStartTime - attachedMusic.startTime);
        // Lyric text is laid out again over the new start and the trimmed duration.
        attachedMusic.musicText.refreshMusicText(TimeRange.fromMicrosecond(config.startTime, attachedMusic.musicTrimRange.getDurationL()));
        if (needLoadWaveform)
            WaveformView.loadWaveform(editState.getActivity(), getComposition2(), attachedMusic, colors -> {
                // config.owner is read when the colours arrive, not when the load starts, so a
                // view recreated by a row move in the meantime still receives the waveform.
                if (config.owner != null)
                    config.owner.showWaveform(attachedMusic, colors);
            });
    }

    /**
     * Smallest gap from startTime forward to the start of any range beginning at or after it, or
     * -1 when none does or the list is null or empty. With ranges starting at 1 s and 5 s and
     * startTime 3 s, only the 5 s range qualifies and the result is 2 s; a range starting exactly
     * at startTime gives 0.
     */
    private long distanceToNextRange(List<TimeRange> ranges, long startTime) {
        if (ranges == null || ranges.isEmpty()) return -1;
        long minDistance = -1;
        for (TimeRange r : ranges) {
            if (startTime <= r.getStartTimeL()) {
                long distance = r.getStartTimeL() - startTime;
                if (minDistance == -1 || minDistance >= distance) {
                    minDistance = distance;
                }
            }
        }
        return minDistance;
    }

    /**
     * Mirror of distanceToNextRange: smallest gap from the end of any range ending at or before
     * startTime up to startTime, or -1. With ranges ending at 1 s and 2 s and startTime 3 s, the
     * result is 1 s.
     */
    private long distanceFromPrevRange(List<TimeRange> ranges, long startTime) {
        if (ranges == null || ranges.isEmpty()) return -1;
        long minDistance = -1;
        for (TimeRange r : ranges) {
            if (startTime >= r.getEndTimeL()) {
                long distance = startTime - r.getEndTimeL();
                if (minDistance == -1 || minDistance >= distance) {
                    minDistance = distance;
                }
            }
        }
        return minDistance;
    }

    /**
     * One item per effect in the composition, with the effect as payload and createEffectListener
     * as its listener.
     */
    private void addEffectItems() {
        List<VideoEffects> effectsList = getComposition2().getEffects();
        SelectedAsset selectedAsset = getSelection();
        for (VideoEffects effects : effectsList) {
            TimeRange range = effects.getRange();
            ItemConfig config = addItem(effects.getName(), "", range.getStartTimeL(), range.getDurationL(), effects, EditItemType.EFFECT, createEffectListener(effects));
            // Identity comparison: the rebuilt view is reselected only for the very effect object
            // held by the current selection.
            if (selectedAsset != null && selectedAsset.selectedVideoEffects != null && selectedAsset.selectedVideoEffects == effects) {
                selectEffect(config.owner, effects);
            }
        }
    }

    /**
     * Emoji are layers whose sticker is flagged isEmoji; the item starts at the layer's showing
     * time, lasts the asset range, and carries the layer itself as payload so isSelectedOwner and
     * syncEmojiItems can match it.
     */
    private void addEmojiItems() {
        for (LayerAssetComposition assetComposition : getComposition2().layers) {
            if (assetComposition.sticker != null&&assetComposition.sticker.isEmoji) {
                MediaAsset asset = assetComposition.asset;
                TimeRange range = asset.getRange();
                String path = getComposition2().getUrl(asset);
                ItemConfig config = addItem(FileUtils.getFileName(path), path, assetComposition.getShowingTimeL(), range.getDurationL(),assetComposition, EditItemType.EMOJI, createLayerListener(assetComposition));
                if (getSelectedMediaAsset() != null && getSelectedMediaAsset() == asset) {
                    selectMediaAsset(config.owner, asset);
                }
            }
        }
    }

    /**
     * Mosaics come from their own list rather than from layers; the mosaic layer is the payload,
     * which syncMosaicItems matches by identity.
     */
    private void addMosaicItems() {
        for (MosaicLayer mosaicLayer : getComposition2().mosaics) {
            MediaAsset asset = mosaicLayer.asset;
            TimeRange range = asset.getRange();
            String path = getComposition2().getUrl(asset);
            ItemConfig config = addItem(FileUtils.getFileName(path), path, mosaicLayer.getShowingTimeL(), range.getDurationL(),mosaicLayer, EditItemType.MOSAIC, createMosaicListener(mosaicLayer));
            if (getSelectedMediaAsset() != null && getSelectedMediaAsset() == asset) {
                selectMediaAsset(config.owner, asset);
            }
        }
    }

    /**
     * Shows one AttachedMusic together with its lyric text items. Unlike addMusicItems, a click
     * here only toggles the highlight without selectMusic's menu push, and the music item is
     * toggled right after it is added.
     */
    private void addMusicWithWords(AttachedMusic am) {
        if (am == null) return;
        // A non-positive trimmed duration means the length is unknown; the media file is probed
        // and the found duration is written back into the trim range so later reads see it. A
        // failed probe is logged and the item is added with the old duration.
        long duration = am.musicTrimRange.getDurationL();
        if (duration <= 0) {
            try {
                NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(am.music.getUrl());
                if (fileInfo != null) {
                    duration = fileInfo.getDuration();
                    am.musicTrimRange.setDuration(duration);
                }
            } catch (Exception e) {
                LogUtils.exception(className, e);
            }
        }
        // am.startTime holds seconds; multiplying by microsPerSecond gives the microsecond start
        // that ItemConfig uses.
        ItemConfig config = addMusicItem(am.music.name, am.music.getUrl(), (long) (am.startTime * microsPerSecond), duration,am, true, EditItemType.MUSIC, new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
                updateMusicConfig(am, config, ignorePosition);
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                // During the drag onTrimChanged only runs updateMusicConfig; a trim start also
                // records an undo step, shifts assets timed relative to the music and pushes the
                // music to the editor.
                recordEdit("拖移");
                updateMusicConfig(am, config, ignorePosition);
                getComposition2().refreshMusicRelativeAssetTime(am, true);
                getEditor().updateAttachedMusic(am);
            }

            @Override
            public void onItemClick(ItemView view) {
                toggleSelection(view);
            }
        });
        // The defaults from buildItemConfig are replaced: trim in and out come from the music's
        // own range, index carries the volume, and noSnap lets refreshGroupTimes leave the left
        // limit open.
        config.trimInTime = am.musicTrimRange.getStartTimeL();
        config.trimOutTime = am.musicTrimRange.getEndTimeL();
        config.index = am.volume;
        config.noSnap = true;
        if (config.owner != null) {
            config.owner.refreshItemConfig();
            // setInController(false) is applied only to the music item shown together with its
            // lyrics.
            config.owner.setInController(false);
        }
        // Loaded unconditionally here, unlike updateMusicConfig which reloads only when the trim
        // changed.
        WaveformView.loadWaveform(editState.getActivity(), getComposition2(), am, colors -> {
            if (config.owner != null)
                config.owner.showWaveform(am, colors);
        });

        // Toggles the new music item; a null owner, from an item still waiting for its view,
        // clears the highlight instead.
        toggleSelection(config.owner);
        List<VideoTextEntity> videoTextEntities = am.musicText.videoTextEntities;
        if (videoTextEntities.isEmpty())
            return;
        // Each lyric entity gets a fixed-length text item whose listener keeps the entity, the
        // view's tag and the view's own config in step.
        for (VideoTextEntity entity : videoTextEntities) {
            TimeRange range = entity.getTimeRange();
            ItemConfig config3 = addTextItem(entity.getText(), "", range.getStartTimeL(), range.getDurationL(), entity, true, true, EditItemType.TEXT, new ItemTrimListener() {
                @Override
                public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
                    // config.owner is the dragged view itself, so its tag is the same entity; live
                    // drag updates only the time range and view geometry and leaves the editor
                    // alone until the trim starts.
                    ItemView view = config.owner;
                    config.title = entity.getText();
                    if (view != null) {
                        VideoTextEntity tag = (VideoTextEntity) view.getTag();
                        tag.setTimeRange(TimeRange.fromMicrosecond(config.startTime, config.duration));
                        view.getItemConfig().startTime = config.startTime;
                        view.getItemConfig().duration = config.duration;
                        view.getItemConfig().clipLength = config.clipLength;
                        view.refreshItemConfig();
                        if (view.getItemConfig().owner != null) {
                            view.getItemConfig().owner.setText(tag.getText());
                        }
                    }
                }

                @Override
                public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                    ItemView view = config.owner;
                    recordEdit("拖移");
                    // On trim start the entity range is written first, then the music is pushed to
                    // the editor so it picks up the moved lyric.
                    entity.setTimeRange(TimeRange.fromMicrosecond(config.startTime, config.duration));
                    config.title = entity.getText();
                    if (view != null) {
                        VideoTextEntity tag = (VideoTextEntity) view.getTag();
                        tag.setTimeRange(TimeRange.fromMicrosecond(config.startTime, config.duration));
                        view.getItemConfig().startTime = config.startTime;
                        view.getItemConfig().duration = config.duration;
                        view.getItemConfig().clipLength = config.clipLength;
                        view.refreshItemConfig();
                        view.getItemConfig().owner.setText(tag.getText());
                    }
                    getEditor().updateAttachedMusic(am);
                }

                @Override
                public void onItemClick(ItemView view) {
                    toggleSelection(view);
                }
            });
            // The label is set only when the view was created at once; a view created later
            // through updateVisibility does not pass through here.
            if (config3.owner != null) {
                config3.owner.setText(entity.getText());
            }
        }
    }

    /**
     * Adds every attached music item with createMusicListener, so clicks open the music menu
     * through selectMusic; duration probing and config overrides match addMusicWithWords.
     */
    private void addMusicItems() {
        List<AttachedMusic> attachedMusicList = getComposition2().getAttachedMusic();
        SelectedAsset selectedAsset = getSelection();
        for (AttachedMusic am : attachedMusicList) {
            long duration = am.musicTrimRange.getDurationL();
            if (duration <= 0) {
                try {
                    NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(am.music.getUrl());
                    if (fileInfo != null) {
                        duration = fileInfo.getDuration();
                        am.musicTrimRange.setDuration(duration);
                    }
                } catch (Exception e) {
                    LogUtils.exception(className, e);
                }
            }
            ItemConfig config = addMusicItem(am.music.name, am.music.getUrl(), (long) (am.startTime * microsPerSecond), duration, am,true, EditItemType.MUSIC, createMusicListener(am));
            config.trimInTime = am.musicTrimRange.getStartTimeL();
            config.trimOutTime = am.musicTrimRange.getEndTimeL();
            config.index = am.volume;
            config.noSnap = true;
            if (config.owner != null) {
                config.owner.refreshItemConfig();
            }
            WaveformView.loadWaveform(editState.getActivity(), getComposition2(), am, colors -> {
                if (config.owner != null)
                    config.owner.showWaveform(am, colors);
            });
            // Reselects the item whose AttachedMusic is the very object held by the current
            // selection.
            if (selectedAsset != null && selectedAsset.selectedAttachedMusic != null && selectedAsset.selectedAttachedMusic == am) {
                selectMusic(config.owner, am);
            }
        }
    }

    /**
     * Picture-in-picture items are layers that are neither stickers nor emoji and whose asset is a
     * video or an image.
     */
    private void addPipItems() {
        for (LayerAssetComposition assetComposition : getComposition2().layers) {
            if(assetComposition.isSticker){
                continue;
            }
               if(assetComposition.sticker!=null&&assetComposition.sticker.isEmoji){
                   continue;
               }
            if (assetComposition.asset.getMediaType() == MediaAsset.MediaType.VIDEO || assetComposition.asset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                MediaAsset asset = assetComposition.asset;
                TimeRange range = asset.getRange();
                String path = getComposition2().getUrl(asset);
                // Timeline length is the source range divided by speed, so a 4 s range at speed 2
                // occupies 2 s; the cast drops any fractional microsecond.
                ItemConfig config = addItem(FileUtils.getFileName(path), path, assetComposition.getShowingTimeL(), (long) (range.getDurationL() / asset.speed),assetComposition, EditItemType.LAYER, createLayerListener(assetComposition));
                // trimInTime and trimOutTime keep the source range, not the speed-scaled length,
                // and createLayerListener writes trimInTime back as the range start.
                config.trimInTime = range.getStartTimeL();
                config.trimOutTime = range.getEndTimeL();
                config.index = assetComposition.asset.volume;
                if (config.owner != null) {
                    config.owner.refreshItemConfig();
                    // The thumbnail from the media path is set only when the view was created at
                    // once.
                    config.owner.setImage(path);
                }
                if (getSelectedMediaAsset() != null && getSelectedMediaAsset() == asset) {
                    selectMediaAsset(config.owner, asset);
                }
            }
        }
    }

    /**
     * Shape masks carry the MediaAsset, not the layer, as payload; syncShapeItems and the direct
     * comparison in isSelectedOwner depend on this.
     */
    private void addShapeItems() {
        for (LayerAssetComposition assetComposition : getComposition2().layers) {
            if (assetComposition.asset.getMediaType() == MediaAsset.MediaType.SHAPE) {
                MediaAsset asset = assetComposition.asset;
                TimeRange range = asset.getRange();
                String path = getComposition2().getUrl(asset);
                ItemConfig config = addItem(FileUtils.getFileName(path), path, assetComposition.getShowingTimeL(), range.getDurationL(),asset, EditItemType.SHAPE_MASK, createLayerListener(assetComposition));
                if (getSelectedMediaAsset() != null && getSelectedMediaAsset() == asset) {
                    selectMediaAsset(config.owner, asset);
                }
            }
        }
    }

    /**
     * Sticker layers are found by isSticker, with the layer itself as payload, matched later by
     * syncStickerItems.
     */
    private void addStickerItems() {
        for (LayerAssetComposition assetComposition : getComposition2().layers) {
            if (assetComposition.isSticker) {
                MediaAsset asset = assetComposition.asset;
                TimeRange range = asset.getRange();
                String path = getComposition2().getUrl(asset);
                ItemConfig config = addItem(FileUtils.getFileName(path), path, assetComposition.getShowingTimeL(), range.getDurationL(),assetComposition, EditItemType.STICK, createLayerListener(assetComposition));
                if (getSelectedMediaAsset() != null && getSelectedMediaAsset() == asset) {
                    selectMediaAsset(config.owner, asset);
                }
            }
        }
    }

    /**
     * Text items start at the entity's time range; the label is set when the view exists, and the
     * selected entity is reselected on its new view.
     */
    private void addTextItems() {
        for (VideoTextEntity entity : getComposition2().videoTextEntities) {
            TimeRange range = entity.getTimeRange();
            ItemConfig config = addTextItem(entity.getText(), "", range.getStartTimeL(), range.getDurationL(), entity, true, true, EditItemType.TEXT, createTextListener(entity));
            if (config.owner != null) {
                config.owner.setText(entity.getText());
            }
            if (getSelectedTextEntity() != null && entity == getSelectedTextEntity()) {
                selectText(config.owner, entity);
            }
        }
    }

    /**
     * Watermarks go through the text item path with the watermark entity as payload and
     * createWatermarkListener as listener.
     */
    private void addWatermarkItems() {
        for (WatermarkingEntity watermarkingEntity : getComposition2().getWatermarks()) {
            TimeRange range = watermarkingEntity.getRange();
            ItemConfig config = addTextItem(watermarkingEntity.getText(), "", range.getStartTimeL(), range.getDurationL(), watermarkingEntity, true, true, EditItemType.Watermarking, createWatermarkListener(watermarkingEntity));
            if (config.owner != null) {
                config.owner.setText(watermarkingEntity.getText());
            }
            if (getWatermark() != null && watermarkingEntity == getWatermark()) {
                selectWatermark(config.owner, watermarkingEntity);
            }
        }
    }

    /**
     * Matches a view's tag against the current selection by identity: a layer tag matches when it
     * wraps the selected media asset, any other tag when it is the selected media asset itself or
     * the selection's watermark, effect, music or text entity.
     */
    private boolean isSelectedOwner(Object owner, SelectedAsset asset) {
        if (owner instanceof LayerAssetComposition && ((LayerAssetComposition) owner).asset == getSelectedMediaAsset())
            return true;
        return owner == getSelectedMediaAsset() || owner == asset.watermarkingEntity || owner == asset.selectedVideoEffects
                || owner == asset.selectedAttachedMusic || owner == asset.entity;
    }

    /**
     * Chooses the element category refreshItems loads; TAG_VIEW_TEXT_EMOJI loads text and emoji
     * together.
     */
    public enum ViewTag {
        TAG_VIEW_STICKER, TAG_VIEW_P_IN_P, TAG_VIEW_TEXT_EMOJI, TAG_VIEW_MUSIC, TAG_VIEW_EFFECTS, TAG_VIEW_SHAPE, TAG_VIEW_MOSAIC, TAG_VIEW_WATERMARKING, TAG_VIEW_MUSIC_WITH_WORD;
    }

    /**
     * Turns the playback position into a pixel offset along the sequence, position over timeline
     * duration times sequence width: 5 s of a 20 s timeline on an 800 px sequence gives 200 px,
     * which onInsetChanged receives.
     */
    private void updatePlayhead() {
        if (getTimeline() != null) {
            int insetPx = Math.round(NvsStreamingContext.getInstance().getTimelineCurrentPosition(getTimeline()) / (float) getTimeline().getDuration() * timeline.getSequenceWidth());
            onInsetChanged(insetPx);
        }
    }

    /**
     * Posted by updateVisibility: creates the pending view, then runs the visibility pass again so
     * the next pending item in view gets scheduled.
     */
    private void loadItemViewAt(ItemConfig itemConfig, long time) {
        obtainItemView(itemConfig);
        updateVisibility(time);
    }

    /**
     * Re-reads times from the composition into existing views. onItemsRebuilt runs after the text,
     * effect, sticker, emoji and mosaic syncs and before the picture-in-picture, shape and
     * watermark syncs.
     */
    private void rebuildAllItems() {
        syncTextItems();
        syncEffectItems();
        syncStickerItems();
        syncEmojiItems();
        syncMosaicItems();
        onItemsRebuilt();
        syncPipItems();
        syncShapeItems();
        syncWatermarkItems();
    }

    /**
     * Computes each item's drag limits in pixels from the gaps to its neighbours in the same row,
     * so a move or trim cannot run into another item. In a row holding 0–2 s and 5–6 s, the first
     * item gets a right limit of 3 s in pixels and the second a left limit of 3 s.
     */
    private void refreshGroupTimes(ViewGroup viewGroup) {
        try {
            int count = viewGroup.getChildCount();
            List<TimeRange> timeRanges = collectTimeRanges(viewGroup);
            // A row without item views is left alone.
            if (timeRanges.isEmpty()) return;
            for (int j = 0; j < count; j++) {
                View view = viewGroup.getChildAt(j);
                if (view instanceof ItemView) {
                    ItemConfig config = ((ItemView) view).getItemConfig();
                    // The item's own range is in the list too, but it only counts when its
                    // duration is zero or less, since otherwise its end lies after its start.
                    long leftSnapDistance = distanceFromPrevRange(timeRanges, config.startTime);
                    long rightSnapDistance = distanceToNextRange(timeRanges, config.startTime + config.duration);
                    // -1 marks no neighbour on that side.
                    if (rightSnapDistance >= 0) {
                        config.rightLimit = MediaFileUtils.timeToPixels(rightSnapDistance, getActivity2());
                    } else {
                        config.rightLimit = -1;
                    }
                    if (leftSnapDistance >= 0) {
                        config.leftLimit = MediaFileUtils.timeToPixels(leftSnapDistance, getActivity2());
                    } else {
                        // With nothing on the left, ordinary items may slide back only to time
                        // zero, so the limit is their start in pixels; noSnap items, which the
                        // music paths set, get -1.
                        if (config.noSnap) {
                            config.leftLimit = -1;
                        } else
                            config.leftLimit = MediaFileUtils.timeToPixels(config.startTime, getActivity2());
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * Shows items overlapping the visible range and hides the rest, without creating views
     * directly. For the first visible item lacking a view it marks the config hidden, posts
     * loadItemViewAt to the main thread and stops the pass; that load reruns the pass, so views
     * appear one per main-thread turn. Meeting a config already marked hidden also stops the pass
     * while its load is pending.
     */
    private void updateVisibility(long time) {
        if (getEditor() == null) return;
        TimeRange timeRange = getEditor().getVisibleTimeRange();
        Iterator<Map.Entry<ItemConfig, ItemView>> iterator = itemViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ItemConfig, ItemView> entry = iterator.next();
            ItemConfig config = entry.getKey();
            ItemView itemView = entry.getValue();
            long startTime = config.startTime;
            long endTime = startTime + config.duration;
            // Overlap test with inclusive ends: an item ending exactly at the visible start still
            // counts as visible.
            if (endTime < timeRange.getStartTimeL() || startTime > timeRange.getEndTimeL()) {
                if (itemView != null) {
                    itemView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (itemView == null) {
                    if (config.hidden == true) {
                        break;
                    }
                    config.hidden = true;
                    // create one pending view at a time; the load re-runs this pass afterwards
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        loadItemViewAt(config, time);
                    });
                    break;
                }
                itemView.setVisibility(View.VISIBLE);
                // Because && binds tighter than ||, keyframe markers move when a media asset or
                // text entity is selected, or when the selected effect supports keyframes.
                if (getSelectedMediaAsset() != null || getSelectedTextEntity() != null || getEffects2() != null && getEffects2().supportKeyFrame()) {
                    itemView.updateKeyFramePosition(time);
                }
            }
        }
    }

    /**
     * Creates the view for a config and wires it in: the config's callback wraps
     * secondaryCallback, the row is frameLayout when given (row moves) or else found by
     * findOrCreateLayout for fixed-length items, and the view is entered in itemViews and
     * itemViewMap. Calling it again for a config, as onItemDragEnd does, replaces owner and the
     * map entry.
     */
    private ItemView createItemView(ItemConfig itemConfig, FrameLayout frameLayout) {
        ItemView itemView = new ItemView(getActivity2(), itemConfig.mode);
        itemView.setICurrentPlayPositionListener(() -> getCurrentTime());
        itemConfig.callback = new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
                if (config.secondaryCallback != null)
                    config.secondaryCallback.onTrimChanged(config, ignorePosition);
            }

            @Override
            public void onItemClick(ItemView view) {
                // Taps within 300 ms on the same view id are dropped before reaching the item's
                // own listener.
                if (ClickGuard.isFastClick(view.getId(), 300)) return;
                if (itemConfig.secondaryCallback != null)
                    itemConfig.secondaryCallback.onItemClick(view);
                view.bringToFront();
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                if (config.secondaryCallback != null)
                    config.secondaryCallback.onTrimStart(config, ignorePosition);
                // After the item's listener has written the new times, fixed-length rows get fresh
                // drag limits and the keyframes shown on this view are redrawn.
                if (config.fixedLength)
                    refreshGroupLayouts();
                refreshSelectedItem(itemView);
            }
        };
        // Listeners and waveform callbacks reach the current view through owner, so it must point
        // at this view before any of them fire.
        itemConfig.owner = itemView;
        itemView.setItemConfig(itemConfig);
        // The payload doubles as the view tag, which the sync methods, isSelectedOwner, the text
        // counterpart search and RemoveCallback read back.
        itemView.setTag(itemConfig.payload);
        FrameLayout layout = null;
        if (frameLayout == null) {
            // This new FrameLayout is replaced for fixed-length configs, which look for a fitting
            // existing row first.
            layout = new FrameLayout(getActivity2());
            if (itemConfig.fixedLength) {
                layout = findOrCreateLayout(itemConfig);
            }
        } else {
            layout = frameLayout;
        }
        FrameLayout.LayoutParams scrollViewTimeLineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setClipChildren(false);
        layout.addView(itemView, scrollViewTimeLineParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A reused row already sits in the container; only a new row is appended.
        if (layout.getParent() == null) {
            itemContainer.setClipChildren(false);
            itemContainer.addView(layout, layoutParams);
        }
        // Visible at once when the item starts no later than the current time plus half a screen
        // width of time; on a 1080 px screen that is 540 px of timeline ahead.
        if (getCurrentTime() + MediaFileUtils.pixelsToTime((float) zoomLevel / 2, getActivity2()) >= itemConfig.startTime) {
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.INVISIBLE);
        }
        TimelineEditorLayout timelineEditorLayout = editCallback.getTimelineLayout();
        if (timelineEditorLayout != null)
            itemView.setKeyFrameCallback(timelineEditorLayout.getKeyFrameCallback());
        itemViews.add(itemView);
        // A new view changes neighbour gaps, so limits are recomputed for every row.
        if (itemConfig.fixedLength) {
            refreshGroupLayouts();
        }
        itemViewMap.put(itemConfig, itemView);
        itemView.setIItemLongClick(new ItemLongClickListener() {
            // Moves the item across rows by vertical drag distance. Steps are whole item heights,
            // plus one when the remainder exceeds a third of the height: at 90 px height, 200 px
            // gives 2 steps (remainder 20), and 130 px also gives 2 steps (remainder 40 over 30).
            // Returns true only when the item was moved.
            @Override
            public boolean onItemDragEnd(ItemView view, float distanceY, ItemConfig config) {
                ViewGroup parentView = null;
                int MoveStep = 0;
                double remainder = 0;
                int indexOfParentView = 0;
                FrameLayout goalGroupView = null;
                double moveWidth = Math.abs(distanceY) / (float) view.getMeasuredHeight();
                MoveStep = (int) (moveWidth);
                remainder = Math.abs(distanceY) % view.getMeasuredHeight();
                if ((int) remainder > view.getMeasuredHeight() / 3) {
                    MoveStep++;
                }
                int size = itemContainer.getChildCount();//获取最大层数

                if (MoveStep > 0) {
                    parentView = (ViewGroup) view.getParent();
                    indexOfParentView = itemContainer.indexOfChild(parentView);
                    int index = 0;
                    // Upward moves stop at the top row; a target above it refuses the move.
                    if (distanceY < 0) {//上移
                        index = indexOfParentView - MoveStep;
                        //最顶层无法升级啦
                        if (index < 0) {
                            return false;
                        }
                    } else {//下移
                        index = indexOfParentView + MoveStep;
                        //超出测量范围
                        if (index >= size) {
                            //自己补充上需要的个数
                            int patchCount = index - size + 1;
                            // Enough empty rows of the item's height are appended for the target
                            // index to exist: target 5 with 4 rows appends 2, making indices 4 and
                            // 5.
                            for (int i = 0; i < patchCount; i++) {
                                FrameLayout viewGroup = new FrameLayout(getActivity2());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getMeasuredHeight());
                                itemContainer.setClipChildren(false);
                                itemContainer.addView(viewGroup, params);
                            }
                        }
                    }
                    goalGroupView = (FrameLayout) itemContainer.getChildAt(index);
                    // The move happens only if the target row has no time overlap; the old view is
                    // detached and a new one is built in the target row from the same config,
                    // taking over the map entry and, when it was selected, the highlight.
                    if (canPlaceInLayout(goalGroupView, config)) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        itemViews.remove(view);
                        ItemView itemView = createItemView(config, goalGroupView);
                        if (selectedItem == view) {
                            selectedItem = itemView;
                            itemView.setSelected(true);
                        }
                        // The new view has no waveform yet, so music gets the colours held in
                        // config.waveformColors.
                        if (config.payload instanceof AttachedMusic)
                            itemView.showWaveform((AttachedMusic) config.payload, config.waveformColors);
                        return true;
                    } else return false;
                } else
                    return false;
            }

            @Override
            public boolean onItemDrag(ItemView view, float distanceY) {
                // Lifts the dragged row above its siblings and allows the drag except upward from
                // the top row; a row not found in the container, or any exception, disallows it.
                try {
                    ViewGroup parentView = null;
                    parentView = (ViewGroup) view.getParent();
                    resetZOrder(itemContainer, parentView);
                    int indexOfParentView = itemContainer.indexOfChild(parentView);
                    if (indexOfParentView >= 0) {
                        return (indexOfParentView != 0) || (!(distanceY < 0));
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });
        return itemView;
    }

    /**
     * One TimeRange per item view in a row, in child order; other child types are skipped, and an
     * exception returns what was gathered so far.
     */
    private List<TimeRange> collectTimeRanges(ViewGroup viewGroup) {
        List<TimeRange> result = new ArrayList<>();
        try {
            int count = viewGroup.getChildCount();
            for (int j = 0; j < count; j++) {
                View view = viewGroup.getChildAt(j);
                if (view instanceof ItemView) {
                    ItemConfig config = ((ItemView) view).getItemConfig();
                    result.add(TimeRange.fromMicrosecond(config.startTime, config.duration));
                }
            }
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
        return result;
    }

    /**
     * Puts every row at Z 0 and the dragged row at 100, so its item draws over neighbours during
     * the drag.
     */
    private void resetZOrder(ViewGroup itemContainer, ViewGroup currentContainer) {
        int index = itemContainer.getChildCount();
        for (int i = 0; i < index; i++) {
            itemContainer.getChildAt(i).setZ(0);
            currentContainer.setZ(100);
        }
    }

    /**
     * True when the config's span overlaps no item in the row. Ends are inclusive, so touching
     * items conflict: with 2–4 s in the row, 4–6 s is refused because its start equals the
     * existing end. The three tests cover start inside, end inside and full enclosure; an empty
     * row accepts anything and a null config is refused.
     */
    private boolean canPlaceInLayout(FrameLayout frameLayout, ItemConfig compareConfig) {
        if (compareConfig == null) return false;
        int count = frameLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = frameLayout.getChildAt(i);
            if (view instanceof ItemView) {
                ItemConfig itemConfig = ((ItemView) view).getItemConfig();
                long leftTime = compareConfig.startTime;
                long rightTime = compareConfig.startTime + compareConfig.duration;
                long furtherTime = itemConfig.startTime;
                long lastTime = itemConfig.startTime + itemConfig.duration;
                if (leftTime >= furtherTime && leftTime <= lastTime)
                    return false;
                if (rightTime >= furtherTime && rightTime <= lastTime)
                    return false;
                if (leftTime < furtherTime && rightTime >= lastTime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Relayout happens only when the time or duration really changed. The clip length is refreshed
     * from nvsTimeline at the same moment.
     */
    private void syncItemTiming(ItemView itemView, long startTime, long duration) {
        if (itemView.getItemConfig().startTime != startTime || itemView.getItemConfig().duration != duration) {
            itemView.getItemConfig().startTime = startTime;
            itemView.getItemConfig().duration = duration;
            itemView.getItemConfig().clipLength = nvsTimeline.getDuration();
            itemView.refreshItemConfig();
        }
    }

    /**
     * Creates the config only; views come from obtainItemView. The icon argument receives the
     * media path from the callers, used both as config.path and to probe the file.
     */
    private ItemConfig buildItemConfig(String title, String icon, long startTime, long duration,
                                       Object payload, boolean canSlide, boolean fixedLength,
                                       EditItemType type, ItemTrimListener callback) {
        ItemConfig config = new ItemConfig();
        config.mode = type;
        // The unselected state uses the alternate icon resource and the selected state the main
        // one.
        config.normalBackgroundRes = EditItemIconResources.Companion.getAltIconResId(type);
        config.selectedBackgroundRes = EditItemIconResources.Companion.getIconResId(type);
        config.duration = duration;
        config.startTime = startTime;
        // Without a timeline the clip length falls back to ten seconds in microseconds.
        if (nvsTimeline != null)
            config.clipLength = nvsTimeline.getDuration();
        else
            config.clipLength = microsPerSecond * 10L;
        config.title = title;
        config.canSlide = canSlide;
        config.path = icon;
        // Defaults are no trim offset, trim out equal to the duration and index 100; the music and
        // picture-in-picture callers overwrite trim and index with their own range and volume.
        config.trimInTime = 0;
        config.index = 100;
        config.fixedLength = fixedLength;
        config.trimOutTime = duration;

        // Only items with a path are probed; limitDrag is set when the probed file type is 0 or 1,
        // and compact when the file reports a positive duration.
        if (!TextUtils.isEmpty(icon)) {
            NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(icon);
            if (fileInfo != null) {
                config.rawDuration = fileInfo.getDuration();
                config.limitDrag = fileInfo.getAVFileType() == 0 || fileInfo.getAVFileType() == 1;
                config.compact = config.rawDuration > 0L;
            }
        }

        config.payload = payload;
        config.secondaryCallback = callback;
        return config;
    }

    /**
     * Picks the first row where the config fits without overlap, else a new unattached FrameLayout
     * that createItemView appends. A missing container or config, or an exception, also yields a
     * new row.
     */
    private FrameLayout findOrCreateLayout(ItemConfig itemConfig) {
        if (itemContainer == null || itemConfig == null) {
            return new FrameLayout(getActivity2());
        }
        try {
            int size = itemContainer.getChildCount();
            if (size > 0) {
                ViewGroup viewGroup = itemContainer;
                for (int i = 0; i < size; ++i) {
                    View view = viewGroup.getChildAt(i);
                    if (view instanceof FrameLayout) {
                        FrameLayout frameLayout = (FrameLayout) view;
                        if (canPlaceInLayout(frameLayout, itemConfig)) {
                            return frameLayout;
                        }
                    }
                }
            }
            return new FrameLayout(getActivity2());
        } catch (Exception e) {
            LogUtils.exception(className, e);
            return new FrameLayout(getActivity2());
        }
    }


    /**
     * Clicking the already selected effect toggles it off, posts an empty effect selection and
     * pops the menu; otherwise the playhead is moved into the effect, the effect menu pushed and
     * the selection posted.
     */
    public void selectEffect(ItemView view, VideoEffects effects) {
        toggleSelection(view);
        if (selectedItem == null) {
            getEventBus().post(new SelectedAsset((VideoEffects) null));
            MenuManager.getInstance().pop();
        } else {
            scrollToSelected();
            MenuManager.getInstance().push(FuncItemType.EffectItem, new SelectedAsset(effects), this::statisticsFunc);
            SelectedAsset asset = new SelectedAsset(effects);
            getEventBus().post(asset);
        }
    }

    /**
     * Seeks only when the playhead is outside the selected item, landing 10,000 µs inside the
     * nearer edge: for an item spanning 2–5 s, a playhead at 1 s seeks to 2.01 s and one at 6 s to
     * 4.99 s.
     */
    public void scrollToSelected() {
        if(selectedItem==null)
            return;
        ItemConfig config = selectedItem.getItemConfig();
        if (config != null) {
            long start=config.startTime;
            long end=config.startTime+config.duration;
            if(getCurrentTime()<start)
                editCallback.seekTo(start+10000, true);
            else  if(getCurrentTime()>end)
                editCallback.seekTo(end-10000, true);
        }
    }

    /**
     * Effects react only once a trim starts. The new start and duration go into the effect range;
     * an effect whose end reaches 0 or earlier is removed through removeSelected, otherwise
     * effect-relative assets are shifted and the editor updated.
     */
    protected ItemTrimListener createEffectListener(VideoEffects effects) {
        return new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                recordEdit("拖移");
                TimeRange range = effects.getRange();
                range.setStartTime(config.startTime);
                range.setDuration(config.duration);
                if (config.startTime + config.duration <= 0) {
                    removeSelected(item -> removeEffect(effects, item));
                } else {
                    getComposition2().refreshEffectRelativeAssetTime(effects, true);
                    getEditor().updateEffect(effects);
                    finishEdit();
                }
            }

            // Run by removeView after the selected view is gone; the effect is captured, so the
            // tag passed in is not needed.
            private void removeEffect(VideoEffects effects, Object config) {
                recordEdit("删除");
                getEditor().removeEffect(effects);
                finishEdit();
            }

            @Override
            public void onItemClick(ItemView view) {
                selectEffect(view, effects);
            }
        };
    }

    /**
     * Toggles like selectEffect. While the current menu is of type MusicItemWord, a newly selected
     * music item only scrolls; no selection event or menu push happens.
     */
    public void selectMusic(ItemView view, AttachedMusic music) {
        toggleSelection(view);
        if (selectedItem == null) {
            getEventBus().post(new SelectedAsset((AttachedMusic) null));
            MenuManager.getInstance().pop();
        } else {
            scrollToSelected();
            if (MenuManager.getInstance().getCurrentType() != FuncItemType.MusicItemWord) {
                SelectedAsset asset = new SelectedAsset(music);
                getEventBus().post(asset);
                MenuManager.getInstance().push(FuncItemType.MusicItem, new SelectedAsset(music), this::statisticsFunc);
            }
        }
    }

    /**
     * On trim start the mosaic's showing time becomes the item start in seconds and its range is
     * reset to begin at 0. A start before zero shortens the duration by the overhang: start -1 s
     * with 3 s duration keeps 2 s.
     */
    protected ItemTrimListener createMosaicListener(MosaicLayer mosaicLayer) {
        return new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                recordEdit("拖移");
                mosaicLayer.showingTime = config.startTime / 1E06;
                mosaicLayer.asset.range.setStartTime(0);
                if (config.startTime < 0)
                    mosaicLayer.asset.range.setDuration(config.duration + config.startTime);
                else
                    mosaicLayer.asset.range.setDuration(config.duration);
                // A mosaic ending at or before 0 is removed through removeSelected; otherwise
                // relative assets are shifted and the editor timeline refreshed.
                if (mosaicLayer.showingTime + mosaicLayer.asset.getRange().getDuration() <= 0) {
                    removeSelected(obj -> removeMosaic(mosaicLayer, obj));
                } else {
                    getComposition2().refreshLayerRelativeAssetTime(mosaicLayer, true);
                    getEditor().refreshTimeline();
                    finishEdit();
                }
            }

            @Override
            public void onItemClick(ItemView view) {
                selectMediaAsset(view, mosaicLayer.asset);
            }

            private void removeMosaic(MosaicLayer mosaicLayer, Object obj) {
                recordEdit("删除");
                getEditor().removeAsset(mosaicLayer.asset);
                finishEdit();
            }
        };
    }

    /**
     * Selection path for layer, emoji, sticker, shape and mosaic items. The view is toggled first,
     * so createSelectedAsset sees the new selectedItem and returns an empty selection when the
     * click deselected. The result is stored in editState and posted, then the menu for the item's
     * mode is pushed; modes outside the switch leave funcItemType null.
     */
    public void selectMediaAsset(ItemView view, MediaAsset asset) {
        if (view == null)
            return;
        toggleSelection(view);
        SelectedAsset selectedAsset = createSelectedAsset(asset, null);
        editState.setSelectedAsset(selectedAsset);
        getEventBus().post(selectedAsset);
        FuncItemType funcItemType = null;
        switch (view.getItemConfig().mode) {
            case EMOJI:
                funcItemType = FuncItemType.TextEmoji;
                break;
            case MOSAIC:
                funcItemType = FuncItemType.MosaicItem;
                break;
            case MUSIC:
                funcItemType = FuncItemType.MusicItem;
                break;
            case TEXT:
                funcItemType = FuncItemType.TextItem;
                break;
            case EFFECT:
                funcItemType = FuncItemType.EffectItem;
                break;
            case LAYER:
                funcItemType = FuncItemType.PINPItem;
                break;
            case SHAPE_MASK:
                funcItemType = FuncItemType.ShaperItem;
                break;
            case STICK:
                funcItemType = FuncItemType.StickerItem;
                break;
            case Watermarking:
                funcItemType = FuncItemType.WatermarkingItem;
                break;
            default:
                break;
        }
        MenuManager.getInstance().push(funcItemType, selectedAsset, this::statisticsFunc);
    }

    /**
     * Watermarks are written back on trim start; a duration of 0 or less removes the selected item
     * and the watermark, otherwise the watermark is added to the editor again. Both paths end with
     * scheduleFrameTick(50) rather than finishEdit.
     */
    protected ItemTrimListener createWatermarkListener(WatermarkingEntity watermarkingEntity) {
        return new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                recordEdit("拖移");
                watermarkingEntity.getRange().setStartTime(config.startTime);
                watermarkingEntity.getRange().setDuration(config.duration);
                if (watermarkingEntity.getRange().getDuration() <= 0) {
                    removeSelected(item -> removeWatermark(watermarkingEntity, item));
                } else {
                    getEditor().addWatermark(watermarkingEntity);
                    scheduleFrameTick(50);
                }
            }

            private void removeWatermark(WatermarkingEntity watermark, Object obj) {
                recordEdit("删除");
                getEditor().removeWatermark(watermark);
                scheduleFrameTick(50);
            }

            @Override
            public void onItemClick(ItemView view) {
                selectWatermark(view, watermarkingEntity);
            }
        };
    }

    /**
     * Toggles, builds the selection from the entity (empty when deselected), stores and posts it,
     * then pushes the text menu when the selection holds an entity and pops the menu otherwise.
     */
    public void selectText(ItemView view, VideoTextEntity entity) {
        toggleSelection(view);
        SelectedAsset asset = createSelectedAsset(null, entity);
        editState.setSelectedAsset(asset);
        getEventBus().post(asset);
        if (asset.entity != null) {
            MenuManager.getInstance().push(FuncItemType.TextItem, asset, this::statisticsFunc);
        } else {
            MenuManager.getInstance().pop();
        }
    }

    /**
     * Same write-back as the inline music listener in addMusicWithWords, but clicks go through
     * selectMusic and so open the music menu.
     */
    protected ItemTrimListener createMusicListener(AttachedMusic music) {
        return new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
                updateMusicConfig(music, config, ignorePosition);
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                recordEdit("拖移");
                updateMusicConfig(music, config, ignorePosition);
                getComposition2().refreshMusicRelativeAssetTime(music, true);
                getEditor().updateAttachedMusic(music);
            }

            @Override
            public void onItemClick(ItemView view) {
                selectMusic(view, music);
            }
        };
    }

    /**
     * Text items can be paired with a counterpart of opposite isLanguageTrans sharing srcTag; both
     * callbacks search the created views for it and copy the dragged span onto it so the pair
     * moves together. A counterpart still waiting for its view is not found.
     */
    protected ItemTrimListener createTextListener(VideoTextEntity textEntity) {

        return new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
                ItemView editItemView = null;
                for (ItemView itemView : itemViews) {
                    if (itemView.getTag() == null || !(itemView.getTag() instanceof VideoTextEntity))
                        continue;
                    VideoTextEntity tag = (VideoTextEntity) itemView.getTag();
                    // the linked item is the translated/original counterpart sharing the same source tag
                    if ((!textEntity.isLanguageTrans || !tag.isLanguageTrans) && (textEntity.isLanguageTrans || tag.isLanguageTrans) && !TextUtils.isEmpty(tag.srcTag) && tag.srcTag.equals(textEntity.srcTag)) {
                        editItemView = itemView;
                        break;
                    }
                }
                // During the drag the counterpart changes only in its entity range and view; the
                // editor is not touched.
                config.title = textEntity.getText();
                if (editItemView != null) {
                    VideoTextEntity tag = (VideoTextEntity) editItemView.getTag();
                    tag.setTimeRange(TimeRange.fromMicrosecond(config.startTime, config.duration));
                    editItemView.getItemConfig().startTime = config.startTime;
                    editItemView.getItemConfig().duration = config.duration;
                    editItemView.getItemConfig().clipLength = config.clipLength;
                    editItemView.refreshItemConfig();
                    if (editItemView.getItemConfig().owner != null) {
                        editItemView.getItemConfig().owner.setText(tag.getText());
                    }
                }
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                ItemView editItemView = null;
                for (ItemView itemView : itemViews) {
                    if (itemView.getTag() == null || !(itemView.getTag() instanceof VideoTextEntity))
                        continue;
                    VideoTextEntity tag = (VideoTextEntity) itemView.getTag();
                    if ((!textEntity.isLanguageTrans || !tag.isLanguageTrans) && (textEntity.isLanguageTrans || tag.isLanguageTrans) && !TextUtils.isEmpty(tag.srcTag) && tag.srcTag.equals(textEntity.srcTag)) {
                        editItemView = itemView;
                        break;
                    }
                }

                // On trim start both entities get the new range and go to the editor, and
                // text-relative assets are shifted for the dragged one before finishEdit.
                recordEdit("拖移");
                textEntity.setTimeRange(TimeRange.fromMicrosecond(config.startTime, config.duration));
                getComposition2().refreshTextRelativeAssetTime(textEntity, true);
                getEditor().updateTextEntity(textEntity, false);
                config.title = textEntity.getText();
                if (editItemView != null) {
                    VideoTextEntity tag = (VideoTextEntity) editItemView.getTag();
                    tag.setTimeRange(TimeRange.fromMicrosecond(config.startTime, config.duration));
                    getEditor().updateTextEntity(tag, false);
                    editItemView.getItemConfig().startTime = config.startTime;
                    editItemView.getItemConfig().duration = config.duration;
                    editItemView.getItemConfig().clipLength = config.clipLength;
                    editItemView.refreshItemConfig();
                    editItemView.getItemConfig().owner.setText(tag.getText());
                }
                finishEdit();
            }

            @Override
            public void onItemClick(ItemView view) {
                selectText(view, textEntity);
            }
        };
    }

    /**
     * The selection is stored in editState as well as posted, unlike selectEffect and selectMusic;
     * deselecting stores and posts an empty watermark selection.
     */
    public void selectWatermark(ItemView view, WatermarkingEntity entity) {
        toggleSelection(view);
        SelectedAsset asset ;
        if (selectedItem == null) {
              asset = new SelectedAsset((WatermarkingEntity) null);
            MenuManager.getInstance().pop();
        } else {
            scrollToSelected();
            asset = new SelectedAsset(entity);
            MenuManager.getInstance().push(FuncItemType.WatermarkingItem, new SelectedAsset(entity), this::statisticsFunc);
        }
        editState.setSelectedAsset(asset);
        getEventBus().post(asset);
    }

    /**
     * Ignores views not in itemViews. Otherwise the view leaves the list and its row (a row left
     * empty is dropped), every row's limits are recomputed for a fixed-length item, and the
     * callback receives the view's tag, its payload. An exception from the callback is logged so
     * the selection is still cleared, an empty selection posted and the menu popped.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeView(View view, RemoveCallback callback) {
        if (view == null) {
            return;
        }
        if (itemViews.contains(view)) {
            itemViews.remove(view);
            removeFromGroups(view);
            if (view instanceof ItemView) {
                ItemConfig config = ((ItemView) view).getItemConfig();
                if (config.fixedLength) {
                    refreshGroupLayouts();
                }
            }
            if (callback != null) {
                try {
                    callback.onRemoved(view.getTag());
                } catch (Exception e) {
                    LogUtils.exception(className, e);
                }
            }
            finishEdit();
            selectedItem = null;
            getEventBus().post(new SelectedAsset((MediaAsset) null));
            MenuManager.getInstance().pop();
        }
    }

    /**
     * Removes whatever view is selected at call time; the trim listeners call it for an item
     * dragged fully before zero.
     */
    public void removeSelected(RemoveCallback callback) {
        removeView(selectedItem, callback);
    }

    /**
     * With reload set, items are built only when the container has no rows yet, so showing the
     * menu again keeps existing views; without it, views, rows and pending entries are cleared and
     * rebuilt. An exception while building is logged and the rest of that category is skipped.
     */
    public void refreshItems(ViewTag tag, boolean reload) {
        try {
            if (reload) {
                if (itemContainer.getChildCount() > 0) {
                    return;
                }
            } else if (itemContainer != null) {
                itemViews.clear();
                itemContainer.removeAllViews();
                itemViewMap.clear();
            }
            switch (tag) {
                case TAG_VIEW_STICKER:
                    addStickerItems();
                    break;
                case TAG_VIEW_TEXT_EMOJI:
                    addTextItems();
                    addEmojiItems();
                    break;
                case TAG_VIEW_P_IN_P:
                    addPipItems();
                    break;
                case TAG_VIEW_MUSIC:
                    addMusicItems();
                    break;
                case TAG_VIEW_EFFECTS:
                    addEffectItems();
                    break;
                case TAG_VIEW_SHAPE:
                    addShapeItems();
                    break;
                case TAG_VIEW_MOSAIC:
                    addMosaicItems();
                    break;
                case TAG_VIEW_WATERMARKING:
                    addWatermarkItems();
                    break;
                case TAG_VIEW_MUSIC_WITH_WORD:
                    addMusicWithWords(getAttachedMusic2());
                    break;
            }

        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * Drops the view references after unregistering, then unregisters every non-null child
     * handler; the rows themselves stay in the container.
     */
    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        itemViews.clear();
        itemViewMap.clear();
        for (BaseEditHandler handler : childHandlers) {
            if (handler != null)
                handler.unregisterEvents();
        }
    }

    /**
     * Keeps the highlight in step with SelectedAsset events from any source. With nothing selected
     * in state, the highlight is cleared. With a highlighted view, it stays only if its tag
     * matches the new selection. With no highlighted view, every view whose tag matches is toggled
     * on.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event instanceof SelectedAsset) {
            if (itemViews == null) {
                refreshSelectedItem(selectedItem);
                return;
            }
            if (!hasSelection()) {
                toggleSelection(null);
                refreshSelectedItem(selectedItem);
                return;
            }
            SelectedAsset asset = (SelectedAsset) event;
            if (selectedItem != null) {
                Object tag = selectedItem.getTag();
                if (isSelectedOwner(tag, asset)) {
                    refreshSelectedItem(selectedItem);
                    return;
                }
                // toggleSelection(null) leaves selectedItem null from either state, so the refresh
                // below receives null and does nothing.
                toggleSelection(null);
                refreshSelectedItem(selectedItem);
                return;
            }
            for (ItemView itemView : itemViews) {
                ItemConfig config = itemView.getItemConfig();
                if (config.owner != null) {
                    Object tag = config.owner.getTag();
                    if (isSelectedOwner(tag, asset)) {
                        toggleSelection(config.owner);
                    }
                }
            }
            refreshSelectedItem(selectedItem);
        } else if (event instanceof RebuildAllItemView) {
            // RebuildAllItemView resyncs times from the composition; RebuildAllKeyframeView only
            // redraws the keyframes of the highlighted view.
            rebuildAllItems();
        } else if (event instanceof RebuildAllKeyframeView) {
            refreshSelectedItem(selectedItem);
        }
    }

    /**
     * Fetches the row container and ties visibility to playback: every current-time emission
     * reruns updateVisibility, and the subscription is kept in disposables.
     */
    @Override
    public void showEditMenu(SelectedAsset selection) {
        super.showEditMenu(selection);
        itemContainer = editCallback.getContainer();
        if (itemContainer != null) {
            itemContainer.setVisibility(View.VISIBLE);
        }
        // refresh timeline items
        disposables.add(editState.subscribeCurrentTime(time -> {
            // refresh timeline
            updateVisibility((long) time);
        }));
    }

    /**
     * Highlights only the given view and clears the rest. selectedItem becomes null when the given
     * view is already selected, so a second click deselects; passing null clears everything.
     */
    public void toggleSelection(ItemView itemView) {
        for (ItemView view : itemViews) {
            view.setSelected((view == itemView));
        }
        if (selectedItem == itemView) {
            selectedItem = null;
        } else {
            selectedItem = itemView;
        }
        onSelectionChanged2();
    }

    /**
     * Empty hook run at the end of every toggleSelection, once selectedItem holds its new value.
     */
    protected void onSelectionChanged2() {
    }

    /**
     * Pushes keyframe data for the current selection into the given view: media asset keyframes
     * relative to its layer's showing time, text keyframes relative to the text effect's in point,
     * and effect keyframes relative to the effect's showing time. Errors are logged.
     */
    public void refreshSelectedItem(ItemView itemView) {
        if (itemView != null) {
            try {
                VideoTextEntity textEntity = getSelectedTextEntity();
                MediaAsset asset = getSelectedMediaAsset();
                VideoEffects effects = getEffects2();
                if (asset != null) {
                    LayerAssetComposition layerComposition = getEditor().findLayerOfAsset(asset);
                    if (layerComposition != null) {
                        itemView.setAssetKeyFrames(asset, layerComposition.getShowingTimeL(), getEditor().getAssetTimeRange(asset), getCurrentTime());
                    } else {
                        layerComposition = getEditor().findLayerOfAsset(asset);
                        if (layerComposition != null) {
                            itemView.setAssetKeyFrames(asset, layerComposition.getShowingTimeL(), getEditor().getAssetTimeRange(asset), getCurrentTime());
                        }
                    }
                }
                if (textEntity != null) {
                    NvsTimelineVideoFx videoFx = getEditor().getTextFx(textEntity);
                    if (videoFx != null) {
                        itemView.setTextKeyFrames(textEntity, videoFx.getInPoint(), getEditor().getTextTimeRange(textEntity), getCurrentTime());
                    }
                }
                if (effects != null) {
                    itemView.setEffectKeyFrames(effects, effects.getShowingTimeL(), effects.getRange(), getCurrentTime());
                }
            } catch (Exception e) {
                LogUtils.exception(className, e);
            }
        }
    }

    /**
     * Recomputes drag limits row by row; each ViewGroup child of itemContainer is one row.
     */
    protected void refreshGroupLayouts() {
        if (itemContainer == null)
            return;
        try {
            int count = itemContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = itemContainer.getChildAt(i);
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    refreshGroupTimes(viewGroup);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(className, e);
        }
    }

    /**
     * Each sync method compares every created view with every element of its category by identity
     * and hands the model's current start and duration to syncItemTiming, which relays out only on
     * change. Effects without a remote effect are skipped, and range.startTime is scaled by
     * microsPerSecond.
     */
    protected void syncEffectItems() {
        for (ItemView itemView : itemViews) {
            for (VideoEffects effects : getComposition2().getEffects()) {
                if (effects.getRemoteEffect() == null)
                    continue;
                Object tag = itemView.getTag();
                if (tag instanceof VideoEffects) {
                    if (tag == effects) {
                        TimeRange range = effects.range;
                        syncItemTiming(itemView, (long) (range.startTime * microsPerSecond), range.getDurationL());
                    }
                }
            }
        }
    }

    /**
     * Only emoji layers are checked, matched by their layer tag.
     */
    protected void syncEmojiItems() {
        for (ItemView itemView : itemViews) {
            for (LayerAssetComposition assetComposition : getComposition2().layers) {
                if(assetComposition.sticker==null||!assetComposition.sticker.isEmoji)
                    continue;
                Object tag = itemView.getTag();
                if (tag instanceof LayerAssetComposition) {
                    if (tag == assetComposition) {
                        syncItemTiming(itemView, assetComposition.getShowingTimeL(), assetComposition.asset.range.getDurationL());
                    }
                }
            }
        }
    }

    /**
     * Redraws the selected view from its config, then reruns the visibility pass at the state's
     * current time.
     */
    public void refreshSelected() {
        ItemView itemView = selectedItem;
        if (itemView != null) {
            itemView.refreshItemConfig();
        }
        long time = editState.getCurrentTime();
        updateVisibility(time);
    }

    /**
     * Mosaic views are matched by their MosaicLayer tag.
     */
    protected void syncMosaicItems() {
        for (ItemView itemView : itemViews) {
            for (MosaicLayer mosaicLayer : getComposition2().mosaics) {
                Object tag = itemView.getTag();
                if (tag instanceof MosaicLayer) {
                    if (tag == mosaicLayer) {
                        syncItemTiming(itemView, mosaicLayer.getShowingTimeL(), mosaicLayer.asset.range.getDurationL());
                    }
                }
            }
        }
    }

    /**
     * Same filter as addPipItems, with the layer as tag; the duration passed is the asset range
     * duration.
     */
    protected void syncPipItems() {
        for (ItemView itemView : itemViews) {
            for (LayerAssetComposition assetComposition : getComposition2().layers) {
                if(assetComposition.isSticker){
                    continue;
                }
                if(assetComposition.sticker!=null&&assetComposition.sticker.isEmoji){
                    continue;
                }
                if (assetComposition.asset.getMediaType() == MediaAsset.MediaType.VIDEO || assetComposition.asset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                    Object tag = itemView.getTag();
                    if (tag instanceof LayerAssetComposition) {
                        if (tag == assetComposition) {
                            syncItemTiming(itemView, assetComposition.getShowingTimeL(), assetComposition.asset.range.getDurationL());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a slidable, fixed-length item by way of addMusicItem and addTextItem.
     */
    public ItemConfig addItem(String name, String path, long startTime, long duration, Object payload, EditItemType type, ItemTrimListener trimListener) {
        return addMusicItem(name, path, startTime, duration, payload, true, type, trimListener);
    }

    /**
     * Shape views carry the MediaAsset as tag, as set by addShapeItems.
     */
    protected void syncShapeItems() {
        for (ItemView itemView : itemViews) {
            for (LayerAssetComposition assetComposition : getComposition2().layers) {
                if (assetComposition.asset.getMediaType() == MediaAsset.MediaType.SHAPE) {
                    Object tag = itemView.getTag();
                    if (tag instanceof MediaAsset) {
                        if (tag == assetComposition.asset) {
                            syncItemTiming(itemView, assetComposition.getShowingTimeL(), assetComposition.asset.range.getDurationL());
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces fixedLength true, so every item added through addItem or addMusicItem is placed by
     * findOrCreateLayout.
     */
    public ItemConfig addMusicItem(String name, String path, long startTime, long duration, Object payload, boolean canSlide, EditItemType type, ItemTrimListener itemTrimListener) {
        return addTextItem(name, path, startTime, duration, payload, canSlide, true, type, itemTrimListener);
    }

    /**
     * Sticker views may carry the layer or its asset as tag; both are matched.
     */
    protected void syncStickerItems() {
        for (ItemView itemView : itemViews) {
            for (LayerAssetComposition assetComposition : getComposition2().layers) {
                if (assetComposition.isSticker) {
                    Object tag = itemView.getTag();
                    if (tag instanceof LayerAssetComposition) {
                        if (tag == assetComposition) {
                            syncItemTiming(itemView, assetComposition.getShowingTimeL(), assetComposition.asset.range.getDurationL());
                        }
                    } else if (tag instanceof MediaAsset) {
                        if (tag == assetComposition.asset) {
                            syncItemTiming(itemView, assetComposition.getShowingTimeL(), assetComposition.asset.range.getDurationL());
                        }
                    }
                }
            }
        }
    }

    /**
     * Central add path. Returns null when no container is set or a direct child of itemContainer
     * already has payload as its tag. Otherwise it builds the config and creates the view at once
     * when the start lies within the look-ahead, or stores the config with a null view for
     * updateVisibility to create later.
     */
    public ItemConfig addTextItem(String name, String path, long startTime, long duration, Object payload, boolean canSlide, boolean fixedLength, EditItemType type, ItemTrimListener trimListener) {
        if (itemContainer == null)
            return null;
        for (int i = 0, size = itemContainer.getChildCount(); i < size; ++i) {
            if (itemContainer.getChildAt(i).getTag() == payload) {
                return null;
            }
        }
        ItemConfig config = buildItemConfig(name, path, startTime, duration, payload, canSlide, fixedLength, type, trimListener);
        if (getCurrentTime() + MediaFileUtils.pixelsToTime((float) zoomLevel / 2, getActivity2()) >= config.startTime) {
            ItemView itemView = obtainItemView(config);
            itemView.setVisibility(View.VISIBLE);
        } else {
            // created lazily once the item scrolls into view
            itemViewMap.put(config, null);
        }
        // Cancelling then reposting refreshTask means loading many items runs one updatePlayhead
        // 300 ms after the last addition.
        getActivity2().handler.removeCallbacks(refreshTask);
        getActivity2().handler.postDelayed(refreshTask, 300);
        return config;
    }

    /**
     * Text views are matched by their VideoTextEntity tag.
     */
    protected void syncTextItems() {
        for (ItemView itemView : itemViews) {
            for (VideoTextEntity entity : getComposition2().videoTextEntities) {
                Object tag = itemView.getTag();
                if (tag instanceof VideoTextEntity) {
                    if (tag == entity) {
                        syncItemTiming(itemView, entity.getTimeRange().getStartTimeL(), entity.getTimeRange().getDurationL());
                    }
                }
            }
        }
    }

    /**
     * Watermark views are matched by their WatermarkingEntity tag.
     */
    protected void syncWatermarkItems() {
        for (ItemView itemView : itemViews) {
            for (WatermarkingEntity entity : getComposition2().getWatermarks()) {
                Object tag = itemView.getTag();
                if (tag instanceof WatermarkingEntity) {
                    if (tag == entity) {
                        syncItemTiming(itemView, entity.getRange().getStartTimeL(), entity.getRange().getDurationL());
                    }
                }
            }
        }
    }

    /**
     * Removes the view from whichever row holds it and drops rows left without children. Empty
     * rows are collected and removed after the scan so the row indices used in the loop stay
     * valid.
     */
    protected void removeFromGroups(View view) {
        if (view != null && itemContainer != null) {
            try {
                int count = itemContainer.getChildCount();
                List<View> empties = new ArrayList<>();
                for (int j = 0; j < count; j++) {
                    View row = itemContainer.getChildAt(j);
                    if (row instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) row;
                        int size = viewGroup.getChildCount();
                        for (int k = 0; k < size; k++) {
                            View child = viewGroup.getChildAt(k);
                            if (child == view) {
                                viewGroup.removeView(child);
                            }
                        }
                        if (viewGroup.getChildCount() == 0) {
                            empties.add(row);
                        }
                    }
                }
                if (!empties.isEmpty()) {
                    for (View v : empties) {
                        itemContainer.removeView(v);
                    }
                }
            } catch (Exception e) {
                LogUtils.exception(className, e);
            }
        }
    }

    /**
     * Removes every TEXT item: created views leave their rows and itemViews, then TEXT configs,
     * including pending ones with a null view, leave itemViewMap; removeFromGroups does nothing
     * for a null view. Collecting first avoids changing either collection while iterating it.
     */
    public void removeTextItems() {
        List<ItemView> views = new ArrayList<>();
        for (ItemView itemView : itemViews) {
            if (itemView.getItemConfig().mode == EditItemType.TEXT) {
                removeFromGroups(itemView);
                views.add(itemView);
            }
        }
        itemViews.removeAll(views);
        List<ItemConfig> removeList = new ArrayList<>();
        for (Map.Entry<ItemConfig, ItemView> entry : itemViewMap.entrySet()) {
            if (entry.getKey().mode == EditItemType.TEXT) {
                removeFromGroups(entry.getValue());
                removeList.add(entry.getKey());
            }

        }
        for (ItemConfig itemConfig : removeList) {
            itemViewMap.remove(itemConfig);
        }
    }

    /**
     * Shared by picture-in-picture, sticker, emoji and shape items. On trim start the layer's
     * showing time becomes the item start in seconds and the asset range takes trimInTime and the
     * new duration; a layer ending at or before 0 is removed, otherwise relative assets are
     * shifted and the layer updated in the editor.
     */
    protected ItemTrimListener createLayerListener(LayerAssetComposition layerComposition) {
        return new ItemTrimListener() {
            @Override
            public void onTrimChanged(ItemConfig config, boolean ignorePosition) {
            }

            @Override
            public void onTrimStart(ItemConfig config, boolean ignorePosition) {
                recordEdit("拖移");
                layerComposition.showingTime = config.startTime / 1E06;
                layerComposition.asset.range.setStartTime(config.trimInTime);
                layerComposition.asset.range.setDuration(config.duration);
                if (layerComposition.showingTime + layerComposition.asset.getRange().getDuration() <= 0) {
                    removeSelected(obj -> removeLayer(layerComposition, obj));
                } else {
                    getComposition2().refreshLayerRelativeAssetTime(layerComposition, true);
                    getEditor().updateLayer(layerComposition);
                    finishEdit();
                }
            }

            @Override
            public void onItemClick(ItemView view) {
                selectMediaAsset(view, layerComposition.asset);
            }

            private void removeLayer(LayerAssetComposition layerComposition, Object obj) {
                recordEdit("删除");
                getEditor().removeAsset(layerComposition.asset);
                finishEdit();
            }
        };
    }

    /**
     * Receives the removed view's tag, which is the payload given when the item was added.
     */
    public interface RemoveCallback {
        void onRemoved(Object config);
    }

    /**
     * Empty here; an override adds work to every RebuildAllItemView event.
     */
    protected void onItemsRebuilt() {
    }
}
