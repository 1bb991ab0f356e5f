/*
 * Keeps an NvsTimeline in step with a TemplateMediaAssetsComposition, either by applying one edit
 * at a time (texts, effects, music, layers, masks, speed, transitions, watermarks) or by a full
 * resync in rebuildAll. It shares state with its parent editor: the composition, the timeline, the
 * main videoTrack, and the maps that link model objects to SDK objects (clipsByAsset,
 * timelineFxByEntity, audioClipsByMusic, effectRecords, mosaicFxList). Most public edits follow
 * the same order: change the model list, change clips or fx on the timeline, drop empty tracks,
 * call refreshTimeline, and sometimes composition.refreshAllBindAsset. SDK objects are matched
 * back to the model through attachments: "mediaAsset" on video clips, "attachedMusic" on audio
 * clips, "attachmentTag" and "range" on fx. Most methods catch exceptions and log them, so a
 * failed edit leaves the timeline partly updated instead of throwing.
 */
package com.aldatro.video.ui.template.timeline;

import android.text.TextUtils;
import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsTrackVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies incremental changes of a template composition to the timeline,
 * e.g. texts, effects, music, layers and clip settings.
 */
public class TemplateTimelineController extends TemplateTimelineEditor {


    /**
     * Hands every argument to the parent editor and adds no state of its own.
     */
    public TemplateTimelineController(JFTBaseActivity context, TemplateMediaAssetsComposition composition,
                                      NvsLiveWindowExt liveWindow,
                                      RelativeLayout container,
                                      Size size) {
        super(context, composition, liveWindow, container, size);

    }

    /**
     * Sets the clip's trim points to the asset's range, and skips each call when that point
     * already matches, so an unchanged asset leaves the clip as it is. Example: a start of
     * 2,000,000 and a duration of 3,000,000 give trim in 2,000,000 and trim out 5,000,000. Nothing
     * happens when the asset has no clip.
     */
    private void trimClipToAssetRange(MediaAsset asset) {
        try {
            TimeRange range = asset.getRange();
            NvsClip clip = getClipOfAsset(asset);
            if (clip == null) {
                return;
            }
            if (clip.getTrimIn() != range.getStartTimeL()) {
                clip.changeTrimInPoint(range.getStartTimeL(), true);
            }

            if (clip.getTrimOut() != range.getEndTimeL()) {
                clip.changeTrimOutPoint(range.getStartTimeL() + range.getDurationL(), true);
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }

    }

    /**
     * Finds clips whose model has changed and drops them from both the tracks and clipsByAsset, so
     * later rebuild steps create them again. A clip is stale when its layer changed, when its
     * mosaic changed, or when its asset has left the main list and is itself flagged as changed.
     */
    private void removeStaleClips() {
        if (composition == null) {
            return;
        }
        // The stale entries are collected first and removed after the loop, because removing them
        // from clipsByAsset while iterating its entry set would break the iteration.
        List<MediaAsset> staleAssets = new ArrayList<>();
        List<NvsVideoClip> staleClips = new ArrayList<>();
        for (Map.Entry<MediaAsset, NvsVideoClip> entry : clipsByAsset.entrySet()) {
            MediaAsset asset = entry.getKey();
            NvsVideoClip clip = entry.getValue();
            boolean contains = composition.getAssets().contains(asset);
            LayerAssetComposition layer = findLayerOfAsset(asset);
            LayerAssetComposition mosaic = getMosaicForAsset(asset);
            if (layer != null && layer.hasChanged()) {
                staleAssets.add(asset);
                staleClips.add(clip);
            } else if (mosaic != null && mosaic.hasChanged()) {
                staleAssets.add(asset);
                staleClips.add(clip);
            } else if (!contains && asset.hasChanged()) {
                staleAssets.add(asset);
                staleClips.add(clip);
            }
        }

        // Clips are taken off the tracks first; the map entries, which are the only remaining link
        // to them, are dropped afterwards.
        for (NvsVideoClip clip : staleClips) {
            removeClipFromTracks(clip);
        }
        for (MediaAsset asset : staleAssets) {
            clipsByAsset.remove(asset);
        }
    }

    /**
     * Searches every video track for this exact clip instance (reference comparison). The break
     * only leaves the inner loop, so the remaining tracks are still scanned.
     */
    private void removeClipFromTracks(NvsVideoClip clip) {
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            int clipCount = track.getClipCount();
            for (int j = 0; j < clipCount; j++) {
                NvsClip trackClip = track.getClipByIndex(j);
                if (trackClip == clip) {
                    track.removeClip(trackClip.getIndex(), false);
                    break;
                }
            }
        }
    }


    /**
     * Only re-adds watermarks; rebuildAll calls it after texts are applied.
     */
    public void refreshLayout() {
        addWatermarks();
    }

    /**
     * Clears the asset's fx on the main track, then drops empty tracks and refreshes the timeline.
     */
    public void clearAssetEffects(MediaAsset asset) {
        removeAssetFx(videoTrack, asset);
        removeEmptyVideoTracks();
        refreshTimeline();
    }




    /**
     * Same as rebuildTimeline(true): the backgrounds are re-applied, empty tracks are dropped and
     * the timeline is refreshed.
     */
    public void refreshTimeline2() {
        rebuildTimeline(true);
    }


    /**
     * Adds each text and binds it, with one refresh at the end. An exception stops the remaining
     * entities and skips the refresh.
     */
    public void addTextEntities(List<VideoTextEntity> list) {
        try {
            for (VideoTextEntity entity : list) {
                addVideoTextEntity(entity);
                composition.refreshTextBindAsset(entity);
            }
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }

    }


    /**
     * Applies the background blur before the background. The track cleanup and refresh run only
     * when forced; rebuildAll passes false because it refreshes once at its own end.
     */
    public void rebuildTimeline(boolean force) {
        try {
            applyBackgroundBlur();
            applyBackground();
            if (force) {
                removeEmptyVideoTracks();
                refreshTimeline();
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * Does nothing when there is no composition or timeline. The music is added to the list and
     * bindAll runs only the first time, but a new audio track is appended and the clip added on
     * every call. removeEmptyAudioTracks then drops at most one empty audio track.
     */
    public void addAttachedMusic(MediaAssetsComposition.AttachedMusic music) {
        if (composition != null && timeline != null) {
            if (!composition.getAttachedMusic().contains(music)) {
                composition.getAttachedMusic().add(music);
                composition.bindAll();
            }
            addMusicClip(music, timeline.appendAudioTrack());
            composition.refreshAllBindAsset();
            removeEmptyAudioTracks();
            refreshTimeline();
        }
    }


    /**
     * Re-applies only the colour adjustment to the asset's clip; nothing happens when the asset
     * has no clip.
     */
    public void applyClipSettings(MediaAsset asset) {
        NvsClip clip = getClipOfAsset(asset);
        if (clip == null) {
            return;
        }
        applyColorAdjust(asset, (NvsVideoClip) clip);
    }

    /**
     * Adds the cover text to the list if it is missing and adds its fx, with no refresh.
     */
    public void addCoverTextEntity(VideoTextEntity entity) {
        if (!composition.coverVideoTextEntities.contains(entity)) {
            composition.coverVideoTextEntities.add(entity);
        }
        addTextEffect(entity);
    }

    /**
     * The keyed track fx for the asset are removed first, so applying a filter again replaces it
     * instead of stacking. A filter is added only when it has a remote URL. The track is the one
     * holding the asset's clip, or the main track as a fallback. Cleanup and refresh run even when
     * nothing is added, so calling this after clearing the URL removes the filter.
     */
    public void applyRemoteFilter(MediaAsset asset) {
        try {
            removeTrackFxByKey(asset.getId());
            VideoFilter filter = asset.getFilter();
            if (filter != null && !TextUtils.isEmpty(filter.remoteFilterUrl)) {
                NvsVideoTrack track = findTrackOfAsset(asset);
                if (track == null) {
                    track = videoTrack;
                }
                applyFilter(track, asset);
            }

            removeEmptyVideoTracks();
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * Adds the effect to the composition list if it is missing, then dispatches on its kind. A
     * local effect goes only through addLocalEffect, and the cleanup, refresh and rebinding below
     * run only for the other kinds.
     */
    public void applyVideoEffects(VideoEffects effects, boolean rebuild) {
        if (effects == null) {
            return;
        }
        try {
            if (!composition.getEffects().contains(effects)) {
                composition.getEffects().add(effects);
            }
            if (effects.isLocalEffect()) {
                addLocalEffect(effects);
            } else {
                // The remote branch is chosen in order: a filter effect with a filter, a face mask
                // with a face mask, and otherwise any remote effect by its type.
                if (effects.type == VideoEffects.EffectsType.filter && effects.filter != null) {
                    addFilterEffect(effects);
                } else if (effects.type == VideoEffects.EffectsType.faceMask && effects.faceMask != null) {
                    addFaceMaskEffect(effects);
                } else if (effects.getRemoteEffect() != null) {
                    String path = resolveEffectPath(effects);
                    switch (effects.getRemoteEffect().type) {
                        case video:
                            addAlphaVideoEffect(effects, path);
                            break;
                        case shader:
                            addShaderEffects(effects, path);
                            break;
                        // Any remote type other than video or shader is applied three ways at
                        // once: as shader fx, as image-frame fx and as a PAG effect.
                        default:
                            addShaderEffects(effects, path);
                            addImageFrameFx(effects, path);
                            addPagEffect(effects, path);
                            break;
                    }
                }

                // buildTimeline runs only when asked; applyEffects and updateEffect pass false and
                // refresh without rebuilding.
                if (rebuild) {
                    buildTimeline();
                }
                removeEmptyVideoTracks();
                refreshTimeline();
                composition.refreshAllBindAsset();

            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * A layer's clip takes the layer's size and rotation. A clip not in a layer (a main-track
     * asset) takes size (1, 1) and rotation 0. Cleanup and refresh run even when the asset has no
     * clip.
     */
    public void updateClipTransform(MediaAsset asset) {
        try {
            NvsVideoClip clip = getClipOfAsset(asset);
            if (clip != null) {
                LayerAssetComposition layer = findLayerOfAsset(asset);
                if (layer != null) {
                    applyTransform(clip, asset, layer.size, layer.rotation);
                } else {
                    applyTransform(clip, asset, new Point(1, 1), 0);
                }
            }

            removeEmptyVideoTracks();
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * Moves or resizes the fx of a text to the entity's current time range. The "range" attachment
     * caches the range applied last and decides which path is taken. A text with no fx gets a new
     * one.
     */
    public void updateTextEffect(VideoTextEntity entity) {
        NvsTimelineVideoFx fx = timelineFxByEntity.get(entity);
        if (fx != null) {
            TimeRange range = entity.getTimeRange();
            // A resize is needed when there is no cached range or the durations differ by 2 or
            // more. Example: a cached 3,000,000 against a new 3,000,001 differs by 1, so the
            // cheaper move in the else branch is taken.
            if (fx.getAttachment("range") == null || !(fx.getAttachment("range") instanceof TimeRange) || (Math.abs(((TimeRange) fx.getAttachment("range")).getDurationL() - range.getDurationL()) >= 2)) {
                // changeInPoint and changeOutPoint return the point actually set. When that
                // differs from the one asked for, the fx is built again from the entity instead.
                if (fx.changeInPoint(range.getStartTimeL()) != range.getStartTimeL()) {
                    addTextEffect(entity);
                    refreshTimeline();
                    return;
                }

                if (fx.changeOutPoint(range.getStartTimeL() + range.getDurationL()) != range.getStartTimeL() + range.getDurationL()) {
                    addTextEffect(entity);
                    refreshTimeline();
                    return;
                }

                // The range is cached only after both points were applied as asked for.
                fx.setAttachment("range", range);

            } else {
                // With the duration unchanged, the whole fx shifts by the start difference.
                // Example: in point 1,000,000 and new start 1,500,000 give a move of 500,000.
                fx.movePosition(range.getStartTimeL() - fx.getInPoint());
                fx.setAttachment("range", range);
                refreshTimeline();
                return;
            }

        } else {
            addTextEffect(entity);
        }

        refreshTimeline();
    }

    /**
     * Each layer gets its own newly appended video track. Layer smart time is rebound after the
     * refresh.
     */
    public void addLayer(LayerAssetComposition layer) {
        try {
            addLayerClip(layer, timeline.appendVideoTrack());
            applyMaskIfNeeded(layer.getAsset());
            removeEmptyVideoTracks();
            refreshTimeline();
            composition.rebindLayerSmartTime();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * A forced update removes the fx and adds it again without refreshing. Otherwise an entity not
     * flagged as changed is left alone, and a changed one goes through updateTextEffect.
     */
    public void updateTextEntity(VideoTextEntity entity, boolean force) {
        if (force) {
            removeTimelineFxFor(entity);
            addTextEffect(entity);
            return;
        }
        if (!entity.hasChanged()) {
            return;
        }
        updateTextEffect(entity);
    }

    /**
     * The entity is bound only when it is first added to the list, but its fx is added on every
     * call.
     */
    public void addVideoTextEntity(VideoTextEntity entity) {
        if (!composition.videoTextEntities.contains(entity)) {
            composition.videoTextEntities.add(entity);
            composition.refreshTextBindAsset(entity);
        }
        addTextEffect(entity);
    }

    /**
     * Removes the main track's "trans" fx found at the clip's out point, or at the playhead when
     * the asset has no clip, then applies the new pair at the given index.
     */
    public void updateTransition(MediaAsset asset, MediaAsset.ClipTranslationPair pair, int index) {
        try {
            NvsClip clip = getClipOfAsset(asset);
            long pos = NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline);
            removeTrackFxByTag("trans", clip != null ? clip.getOutPoint() : pos);
            applyTransition(pair, index);
            removeEmptyVideoTracks();
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Works on the main track only: the transition after the clip at index is set to an empty
     * name. Then the tail of that clip's transition pair is reset, and the head of the next clip's
     * pair if there is a next clip.
     */
    public void clearTransitionAt(int index) {
        NvsVideoTrack track = videoTrack;
        if (track == null) {
            return;
        }
        try {
            track.setBuiltinTransition(index, "");
            MediaAsset asset = getMediaAssetOf(videoTrack.getClipByIndex(index));
            if (asset != null) {
                asset.videoTranslationPair.resetTail();
            }
            int clipCount = videoTrack.getClipCount();
            int nextIndex = index + 1;
            if (clipCount > nextIndex) {
                MediaAsset nextAsset = getMediaAssetOf(videoTrack.getClipByIndex(nextIndex));
                if (nextAsset != null) {
                    nextAsset.videoTranslationPair.resetHeader();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Adds the watermark to the list if it is missing and marks it not valid before the parent
     * adds its fx.
     */
    public void addWatermark(WatermarkingEntity entity) {
        List<WatermarkingEntity> watermarks = composition.getWatermarks();
        if (!watermarks.contains(entity)) {
            watermarks.add(entity);
        }
        entity.setValid(false);
        super.addWatermark(entity);
    }

    /**
     * Removes only the first empty audio track found. The break is needed because removing shifts
     * track indexes and makes trackCount stale, so one call removes at most one empty track.
     */
    public void removeEmptyAudioTracks() {
        int trackCount = timeline.audioTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsTrack track = timeline.getAudioTrackByIndex(i);
            if (track.getClipCount() <= 0) {
                timeline.removeAudioTrack(track.getIndex());
                removeEmptyVideoTracks();
                break;
            }
        }
    }

    /**
     * Clears the track fx keyed by the asset id (the same key applyRemoteFilter clears) before
     * applying the mask again.
     */
    public void updateVideoMask(MediaAsset asset) {
        removeTrackFxByKey(asset.getId());
        applyMaskIfNeeded(asset);
        removeEmptyVideoTracks();
        refreshTimeline();
    }

    /**
     * Rebuilds a layer by removing its current clip from the first track that holds it and adding
     * the layer again on a fresh track through addLayer. Returns early when the layer or the
     * timeline is null.
     */
    public void updateLayer(LayerAssetComposition composition) {
        if (composition == null) {
            return;
        }
        if (timeline == null) {
            return;
        }
        MediaAsset asset = composition.asset;
        // The clip is read before the layer is looked up again, so the clip removed below is the
        // one recorded for the asset.
        NvsVideoClip clip = clipsByAsset.get(asset);
        // The parameter is replaced by the layer currently registered for the asset. From here on
        // `composition` means that layer, which is why the model is reached through
        // this.composition below.
        composition = findLayerOfAsset(asset);
        int trackCount = timeline.videoTrackCount();
        boolean removed = false;

        for (int i = 0; i < trackCount; i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            int clipCount = track.getClipCount();
            for (int j = 0; j < clipCount; j++) {
                if (clip == track.getClipByIndex(j)) {
                    track.removeClip(j, false);
                    removed = true;
                    break;
                }
            }

            if (removed) {
                break;
            }
        }
        addLayer(composition);
        removeEmptyVideoTracks();
        refreshTimeline();
        this.composition.rebindLayerSmartTime();
    }

    public void applyMask(MediaAsset asset) {
        Object clip = getClipOfAsset(asset);
        if (clip != null && ((NvsObject) clip).getAttachment("mask") == null) {
            applyMaskIfNeeded(asset);
        }
        refreshTimeline();
    }

    /**
     * Makes the main track match composition.getAssets(): missing clips are inserted, clips of
     * removed assets are dropped, the rest are refreshed, and then the clips are reordered so that
     * track index i holds asset i. rebuild is passed to removeClip and also decides whether the
     * final cleanup and refresh run.
     */
    public void reorderClipsToAssets(boolean rebuild) {
        if (composition == null || composition.getAssets() == null) {
            return;
        }
        NvsVideoTrack track = videoTrack;
        try {
            if (track != null) {
                int clipCount = track.getClipCount();
                List<Integer> removedClips = new ArrayList<>();

                // First pass: an asset with no clip gets one inserted at its list index.
                for (int i = 0; i < composition.getAssets().size(); i++) {
                    MediaAsset asset = composition.getAssets().get(i);
                    NvsClip clip = getClipOfAsset(asset);
                    if (clip == null) {
                        insertAssetClip(track, asset, i);
                    }
                }

                // Second pass: collects the indexes of clips whose "mediaAsset" attachment is not
                // in the asset list, including clips with no attachment.
                clipCount = track.getClipCount();
                for (int i = 0; i < clipCount; i++) {
                    NvsVideoClip videoClip = track.getClipByIndex(i);
                    MediaAsset asset = getMediaAssetOf(videoClip);
                    if (!composition.getAssets().contains(asset)) {
                        removedClips.add(i);
                    }
                }
                // Removes from the highest index down so earlier indexes stay valid. Example: with
                // [1, 3], index 3 goes first; removing 1 first would shift that clip to 2.
                for (int k = removedClips.size() - 1; k >= 0; k--) {
                    track.removeClip(removedClips.get(k), rebuild);
                }

                // Third pass: each remaining clip is refreshed without rebuild, which re-applies
                // speed, volume, transform, position and mask.
                clipCount = track.getClipCount();
                for (int i = 0; i < clipCount; i++) {
                    NvsVideoClip videoClip = track.getClipByIndex(i);
                    MediaAsset asset = getMediaAssetOf(videoClip);
                    if (composition.getAssets().contains(asset)) {
                        refreshMediaAsset(asset, false);
                    }
                }

                // Fourth pass: puts asset i's clip at index i. Example: assets [A, B] on track [B,
                // A]; at i = 0 the clip there is B, so A's clip moves from 1 to 0, giving [A, B].
                for (int i = 0; i < composition.getAssets().size(); i++) {
                    MediaAsset asset = composition.getAssets().get(i);
                    NvsVideoClip corresponding = track.getClipByIndex(i);
                    if (corresponding != null && getMediaAssetOf(corresponding) != asset) {
                        NvsClip wantedClip = getClipOfAsset(asset);
                        if (wantedClip != null) {
                            track.moveClip(wantedClip.getIndex(), i);
                        }
                    }
                }
                refreshClips();
                if (rebuild) {
                    removeEmptyVideoTracks();

                    composition.refreshAllBindAsset();
                    refreshTimeline();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * Removes the asset's effect segment, then refreshes the asset with a full rebuild.
     */
    public void reloadAsset(MediaAsset asset) {
        removeEffectSegment(asset);
        refreshMediaAsset(asset, true);
    }

    /**
     * Re-applies every clip setting of an asset to its clip. Mosaic assets are skipped entirely.
     * An asset without a recorded clip gets a new video track with a clip over its range.
     */
    public void refreshMediaAsset(MediaAsset asset, boolean rebuild) {
        try {

            NvsVideoClip clip = clipsByAsset.get(asset);
            LayerAssetComposition mosaic = getMosaicForAsset(asset);
            if (mosaic != null) {
                return;
            }

            if (clip == null) {
                LogUtils.info(LOG_TAG, "invalid refreshMediaAsset: " + asset);
                NvsVideoTrack track = timeline.appendVideoTrack();
                // The new clip is trimmed from the range start to the range end and recorded in
                // clipsByAsset.
                clip = track.appendClip(composition.getUrl(asset), asset.range.getStartTimeL(), asset.range.getEndTimeL());
                clipsByAsset.put(asset, clip);
            }
            if (clip != null) {

                clip.changeFilePath(composition.getUrl(asset));

                // A valid Bezier curve takes precedence over the constant speed. The second
                // argument is the negation of isChangVoice.
                MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();
                if (bezierSpeed != null && bezierSpeed.isValid()) {
                    clip.changeCurvesVariableSpeed(bezierSpeed.formatPoints(), !asset.isChangVoice);
                } else {
                    clip.changeSpeed(asset.speed.floatValue(), !asset.isChangVoice);
                }
                // Volume is a percentage turned into a gain on both channels; example: 50 becomes
                // 0.5.
                clip.setVolumeGain(asset.getVolume() / 100f, asset.getVolume() / 100f);
                clearAnimationOf(asset, rebuild);
                updateChroma(asset);
                updateClipTransform(asset);
                // An asset on the main list gets its position and mask updated, and is refreshed
                // and rebound only when rebuild is set.
                if (composition.getAssets().contains(asset)) {
                    updateAssetPosition(asset);
                    updateVideoMask(asset);
                    applyMaskIfNeeded(asset);
                    if (rebuild) {
                        removeEmptyVideoTracks();
                        refreshTimeline();
                        composition.refreshAllBindAsset();
                    }
                } else {
                    // A layer asset only has its position updated, and only if its clip is still
                    // on some track; either way it returns without refreshing.
                    LayerAssetComposition layerAssetComposition = findLayerOfAsset(asset);
                    int trackCount = timeline.videoTrackCount();
                    if (layerAssetComposition != null) {
                        for (int i = 0; i < trackCount; i++) {
                            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
                            int clipCount = track.getClipCount();
                            for (int j = 0; j < clipCount; j++) {
                                if (clip == track.getClipByIndex(j)) {
                                    updateAssetPosition(asset);
                                    return;
                                }
                            }
                        }

                        return;
                    }
                    // An asset that is neither on the main list nor in a layer has its clip
                    // removed from the first track that holds it.
                    boolean removed = false;
                    for (int i = 0; i < trackCount; i++) {
                        NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
                        int clipCount = track.getClipCount();
                        for (int j = 0; j < clipCount; j++) {
                            if (clip == track.getClipByIndex(j)) {
                                track.removeClip(j, false);
                                removed = true;

                                break;
                            }
                        }

                        if (removed) {
                            break;
                        }
                    }

                    if (removed) {
                        if (rebuild) {
                            removeEmptyVideoTracks();
                            refreshTimeline();
                            composition.refreshAllBindAsset();
                        }
                    }
                }
            }


        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }

    }

    /**
     * The speed rule is the same as in refreshMediaAsset. The refresh runs even when the asset has
     * no clip.
     */
    public void updateClipSpeed(MediaAsset asset) {
        try {
            NvsVideoClip clip = clipsByAsset.get(asset);
            if (clip != null) {
                MediaAsset.BezierSpeed bezierSpeed = asset.getBezierSpeed();
                if (bezierSpeed != null && bezierSpeed.isValid()) {
                    clip.changeCurvesVariableSpeed(bezierSpeed.formatPoints(), !asset.isChangVoice);
                } else {
                    clip.changeSpeed(asset.speed.floatValue(), !asset.isChangVoice);
                }
            }
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Removes every recorded effect, with a cleanup and refresh after each one, then applies every
     * effect of the composition again without buildTimeline.
     */
    private void applyEffects() {
        if (composition != null && composition.getEffects() != null) {
            // The keys are copied first so removing effects does not change effectRecords while it
            // is being iterated.
            List<VideoEffects> staleEffects = new ArrayList<>();
            for (Map.Entry<VideoEffects, ClipFxGroup> entry : effectRecords.entrySet()) {
                staleEffects.add(entry.getKey());
            }
            for (VideoEffects effects : staleEffects) {
                removeEffect(effects);
                removeEmptyVideoTracks();
                refreshTimeline();
            }
            for (VideoEffects effects : composition.getEffects()) {
                applyVideoEffects(effects, false);
            }
        }
    }

    /**
     * Brings the audio tracks in line with the composition's music list: new music gets a new
     * track and clip, and existing music goes through updateAttachedMusic.
     */
    private void applyAttachedMusic() {
        if (composition != null && composition.getAttachedMusic() != null) {
            for (int i = 0; i < composition.getAttachedMusic().size(); i++) {
                MediaAssetsComposition.AttachedMusic music = composition.getAttachedMusic().get(i);
                if (getMusicClip(music) == null) {
                    NvsAudioTrack audioTrack = timeline.appendAudioTrack();
                    addMusicClip(music, audioTrack);
                } else {
                    updateAttachedMusic(music);
                }
            }
            // Any track holding a clip whose "attachedMusic" attachment is missing or no longer
            // listed is cleared of all its clips, not just that one.
            int trackCount = timeline.audioTrackCount();
            for (int i = 0; i < trackCount; i++) {
                NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
                int clipCount = track.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    NvsAudioClip clip = track.getClipByIndex(j);
                    Object attached = clip.getAttachment("attachedMusic");
                    if (!(attached instanceof MediaAssetsComposition.AttachedMusic) || !composition.getAttachedMusic().contains((MediaAssetsComposition.AttachedMusic) attached)) {
                        track.removeAllClips();
                        break;
                    }
                }

            }

            // Only the first empty audio track is removed by this call.
            removeEmptyAudioTracks();
        }


    }


    /**
     * Nothing is done when CompositionHistoryManager's syncMusicChanges returns false. Otherwise
     * the old clip is removed from its track together with its text fx, and the music is added
     * again through addAttachedMusic, which appends a new audio track.
     */
    public void updateAttachedMusic(MediaAssetsComposition.AttachedMusic music) {
        if (!CompositionHistoryManager.Companion.getInstance().syncMusicChanges(music)) {
            return;
        }
        NvsAudioClip clip = getMusicClip(music);
        if (clip != null) {
            NvsTrack track = findAudioTrackOf(clip);
            if (track != null) {
                track.removeClip(clip.getIndex(), false);
            }
            removeMusicTexts(music);
            addAttachedMusic(music);
            composition.refreshAllBindAsset();
        } else {
            addAttachedMusic(music);
        }
    }


    /**
     * Returns the audio track holding this exact clip instance, or null when none holds it or when
     * an exception occurs.
     */
    private NvsAudioTrack findAudioTrackOf(NvsAudioClip audioClip) {
        try {
            int trackCount = timeline.audioTrackCount();
            for (int i = 0; i < trackCount; i++) {
                NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
                int clipCount = track.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    NvsAudioClip clip = track.getClipByIndex(j);
                    if (clip == audioClip) {
                        return track;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        return null;
    }

    /**
     * Lays out the main track from the asset list. Existing clips get their position updated and
     * are moved to their list index, and new clips are inserted and tagged with "mediaAsset".
     */
    @Override
    protected void buildAssetTracks() {

        List<MediaAsset> assets = composition.getAssets();
        if (assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                MediaAsset asset = assets.get(i);
                NvsClip existing = clipsByAsset.get(asset);
                if (existing != null) {
                    updateAssetPosition(asset);
                    if (existing != videoTrack.getClipByIndex(i)) {
                        videoTrack.moveClip(existing.getIndex(), i);
                    }
                } else {
                    NvsVideoClip clip = insertAssetClip(videoTrack, asset, i);
                    // The attachment and the map entry are written only when the asset is still
                    // unmapped after the insert.
                    if (clip != null && !clipsByAsset.containsKey(asset)) {
                        clip.setAttachment("mediaAsset", asset);
                        clipsByAsset.put(asset, clip);
                    }

                }
            }

            // Clips past the asset count are removed from the end. Example: 5 clips and 3 assets
            // remove indexes 4 and 3.
            int extra = videoTrack.getClipCount();
            for (int i = extra - 1; i >= assets.size(); i--) {
                videoTrack.removeClip(i, false);
            }

            // Every transition slot up to the count taken before trimming is set to an empty name.
            for (int i = 0; i < extra; i++) {
                videoTrack.setBuiltinTransition(i, "");
            }
            refreshTimeline();
        }
    }

    /**
     * Empty override, so the parent's seek to the start never happens for this controller.
     */
    @Override
    protected void seekToStart() {
    }


    /**
     * Builds a separate timeline from a copy of the composition, leaving out the first layer whose
     * asset id matches the preview layer. The builder gets no live window. The caller can release
     * the timeline with removeTimeline.
     */
    public NvsTimeline buildPreviewTimeline(LayerAssetComposition previewLayer) {
        TemplateMediaAssetsComposition mediaAssetsComposition = new TemplateMediaAssetsComposition();
        composition.copyProperty(mediaAssetsComposition);
        for (LayerAssetComposition layer : mediaAssetsComposition.getLayers()) {
            if (TextUtils.equals(layer.asset.getId(), previewLayer.asset.getId())) {
                // The loop breaks right after the removal, so the for-each never continues over
                // the changed list.
                mediaAssetsComposition.getLayers().remove(layer);
                break;
            }
        }
        TemplateTimelineBuilder previewController = new TemplateTimelineBuilder(activity, mediaAssetsComposition, null, container, size);
        previewController.createTimeline();
        return previewController.timeline;
    }



    /**
     * Only removes the asset's "chroma" fx; updateChroma is the method that adds them.
     */
    public void applyChromaEffect(MediaAsset asset) {
        removeFxByTag(asset, "chroma");
    }


    /**
     * Works on a copy because removeTextEntities removes from videoTextEntities.
     */
    public void removeAllTextEntities() {
        List<VideoTextEntity> entities = new ArrayList<>(composition.videoTextEntities);
        for (VideoTextEntity entity : entities) {
            removeTextEntities(entity);
        }
    }




    /**
     * Removes the music's clip from the first track holding it, then drops its map entry and its
     * text fx. The empty-track cleanup runs even when the music has no clip.
     */
    public void removeAttachedMusic(MediaAssetsComposition.AttachedMusic music) {
        try {
            Object obj = getMusicClip(music);
            if (obj != null) {
                NvsAudioClip clip = (NvsAudioClip) obj;
                int trackCount = timeline.audioTrackCount();
                boolean found = false;
                for (int i = 0; i < trackCount; i++) {
                    NvsAudioTrack track = timeline.getAudioTrackByIndex(i);
                    int clipCount = track.getClipCount();
                    for (int j = 0; j < clipCount; j++) {
                        NvsAudioClip audioClip = track.getClipByIndex(j);
                        if (audioClip == clip) {
                            track.removeClip(clip.getIndex(), false);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                audioClipsByMusic.remove(music);
                removeMusicTexts(music);
            }
            removeEmptyAudioTracks();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * Both bounds are inclusive, so a position equal to one layer's out point and another's in
     * point matches both. Layers without a clip are skipped.
     */
    public List<LayerAssetComposition> getLayersAtTime(long timelinePosition) {
        List<LayerAssetComposition> layers = new ArrayList<>();
        for (LayerAssetComposition layer : composition.layers) {
            NvsClip clip = getClipOfAsset(layer.asset);
            if (clip != null && clip.getInPoint() <= timelinePosition && clip.getOutPoint() >= timelinePosition) {
                layers.add(layer);
            }
        }
        return layers;
    }


    /**
     * Looks only at the normal text list, not the cover texts, with both bounds inclusive.
     */
    public List<VideoTextEntity> getTextEntitiesAtTime(long timelinePosition) {
        List<VideoTextEntity> results = new ArrayList<>();
        for (VideoTextEntity entity : composition.videoTextEntities) {
            NvsTimelineVideoFx fx = getTextFx(entity);
            if (fx != null && fx.getInPoint() <= timelinePosition && fx.getOutPoint() >= timelinePosition) {
                results.add(entity);
            }
        }
        return results;
    }

    /**
     * Only VideoEffects are handled; other objects are ignored. Playback is stopped first, then
     * the effect's fx and its list entry are removed.
     */
    public void removeEffect(Object object) {
        try {
            if (object instanceof VideoEffects) {
                VideoEffects videoEffects = (VideoEffects) object;
                stopIfRecording();
                removeEffect(videoEffects);
                composition.getEffects().remove(videoEffects);
                removeEmptyVideoTracks();
                refreshTimeline();
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }

    }




    /**
     * Returns the first music whose range, with both ends inclusive, contains the position, or
     * null.
     */
    public MediaAssetsComposition.AttachedMusic getAttachedMusicAt(long timelinePosition) {
        for (MediaAssetsComposition.AttachedMusic attachedMusic : composition.getAttachedMusic()) {
            TimeRange musicRange = getMusicTimeRange(attachedMusic);
            if (timelinePosition >= musicRange.getStartTimeL() && timelinePosition <= musicRange.getEndTimeL()) {
                return attachedMusic;
            }
        }
        return null;
    }



    /**
     * Removes the asset's clip from the first track that holds it, drops its map entry and removes
     * the first layer holding this asset instance. The main asset list is not changed. An asset
     * with no clip leaves everything as it was.
     */
    public void removeAsset(MediaAsset asset) {
        if (asset == null) {
            return;
        }
        try {
            Object obj = getClipOfAsset(asset);
            if (obj != null) {
                NvsVideoClip clip = (NvsVideoClip) obj;
                int trackCount = timeline.videoTrackCount();
                boolean removed = false;
                for (int i = 0; i < trackCount; i++) {
                    NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
                    int clipCount = track.getClipCount();
                    for (int j = 0; j < clipCount; j++) {
                        if (track.getClipByIndex(j) == clip) {
                            track.removeClip(clip.getIndex(), false);
                            removed = true;
                            break;
                        }
                    }
                    if (removed) {
                        break;
                    }
                }
                clipsByAsset.remove(asset);
                for (LayerAssetComposition layer : composition.layers) {
                    if (layer.asset == asset) {
                        composition.layers.remove(layer);
                        break;
                    }
                }
                removeEmptyVideoTracks();
                refreshTimeline();
                return;
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Appends a temporary track with the whole file, applies the asset's Bezier curve, and asks
     * the clip for the clip position at the given timeline position. The temporary track is always
     * removed. The result is 0 when the clip can't be appended or there is no valid curve.
     */
    public long convertToTimelinePosition(MediaAsset asset, long timelinePosition) {
        NvsVideoTrack track = timeline.appendVideoTrack();
        NvsClip clip = track.appendClip(composition.getUrl(asset));
        long position = 0;
        if (clip != null) {
            MediaAsset.BezierSpeed speed = asset.getBezierSpeed();
            if (speed != null && speed.isValid()) {
                clip.changeCurvesVariableSpeed(speed.formatPoints(), !asset.isChangVoice);
                position = clip.GetClipPosByTimelinePosCurvesVariableSpeed(timelinePosition);
            }
        }
        timeline.removeVideoTrack(track.getIndex());
        return position;
    }

    /**
     * Removes each layer's clip from every track where it is found and drops its map entry. Layers
     * without a clip are skipped here but still removed from composition.layers by removeAll.
     */
    public void removeLayers(List<LayerAssetComposition> layers) {
        try {
            for (LayerAssetComposition layer : layers) {
                MediaAsset asset = layer.getAsset();
                NvsClip clip = getClipOfAsset(asset);
                if (clip == null) {
                    continue;
                }
                int trackCount = timeline.videoTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
                    int clipCount = track.getClipCount();
                    for (int j = 0; j < clipCount; j++) {
                        if (track.getClipByIndex(j) == clip) {
                            track.removeClip(clip.getIndex(), false);
                            break;
                        }
                    }
                }
                clipsByAsset.remove(asset);
            }
            composition.layers.removeAll(layers);
            removeEmptyVideoTracks();
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Finds the main-track asset under the current playhead and the remaining offset inside it.
     */
    public AssetTimePoint getCurrentAssetTimePoint() {
        try {
            // Walks the main-list assets and subtracts each one's composited time (seconds × 1E06)
            // from the playhead until the remainder is no longer positive. Example: at 5,000,000
            // with assets of 3 s and 4 s, the remainder after the first asset is 2,000,000, so the
            // result is the second asset at 2,000,000. A position exactly on a boundary belongs to
            // the earlier asset. Past the last asset the result is null.
            long currentPosition = streamingContext.getTimelineCurrentPosition(timeline);
            for (MediaAsset asset : composition.getAssets()) {
                double position = currentPosition;
                if (position - asset.getCompositedTime(this) * 1E06 > 0.0) {
                    currentPosition = (long) (position - asset.getCompositedTime(this) * 1E06);
                    continue;
                }
                return new AssetTimePoint(asset, currentPosition);
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        return null;
    }

    /**
     * Removes the mosaic from the model and the first fx whose "effect" attachment is this mosaic
     * from the main track and from mosaicFxList. It returns right after, so the for-each never
     * continues over the changed list.
     */
    public void removeMosaic(MosaicLayer mosaicLayer) {
        composition.mosaics.remove(mosaicLayer);
        for (NvsTrackVideoFx fx : mosaicFxList) {
            if (fx.getAttachment("effect") == mosaicLayer) {
                videoTrack.removeTrackVideoFx(fx);
                mosaicFxList.remove(fx);
                return;
            }
        }
    }

    /**
     * Range of the timeline around the playhead that fits the visible width.
     */
    public TimeRange getVisibleTimeRange() {
        NvsVideoTrack track = videoTrack;
        long start = 0L;
        // Without a main track the range is a fixed 0 to 1,000,000.
        if (track == null) {
            return TimeRange.fromMicrosecond(0L, 1000000L);
        }
        long currentPosition = streamingContext.getTimelineCurrentPosition(timeline);
        // A playhead past the track end is clamped to 1000 before the end.
        long clampedPosition = currentPosition > videoTrack.getDuration() ? videoTrack.getDuration() - 1000L
                : currentPosition;
        long duration = DimensionUtils.pixelsToTime(DimensionUtils.getScreenWidth(activity), activity);
        // The computed width in time is kept in storageLimit as a side effect.
        this.storageLimit = duration;
        float position = clampedPosition;
        // The window is centred on the playhead and its start is floored at 0. Example: with a
        // width worth 10,000,000, a playhead at 3,000,000 gives start 0, and one at 8,000,000
        // gives start 3,000,000.
        return TimeRange.fromMicrosecond(!(position - duration / 2.0F <= 0.0F) ? (long) (position - duration / 2.0F) : start, duration);
    }



    /**
     * For each layer whose freeze frame is disabled, turns clip freeze off and restores the clip's
     * volume gain. Layers with freeze enabled, or with no clip, are left untouched.
     */
    public void updateFreezeFrames() {
        for (LayerAssetComposition layer : composition.getLayers()) {
            MediaAsset asset = layer.getAsset();
            if (!asset.getFreezeFrame().isFreezeFrameEnable()) {
                NvsVideoClip clip = getClipOfAsset(layer.asset);
                if (clip == null) {
                    continue;
                }
                clip.enableClipFreezeFrame(false);
                clip.setVolumeGain(asset.getVolume() / 100f, asset.getVolume() / 100f);
            }
        }
    }

    /**
     * Reads the clip's "mediaAsset" attachment. Returns null for a null clip, a missing or
     * other-typed attachment, or an exception.
     */
    public MediaAsset getMediaAssetOf(NvsVideoClip clip) {
        if (clip == null) {
            return null;
        }
        try {
            Object attachment = clip.getAttachment("mediaAsset");
            if (attachment instanceof MediaAsset) {
                return (MediaAsset) attachment;
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        return null;
    }


    /**
     * Forwards the callback to the streaming context.
     */
    public void setSeekingCallback(NvsStreamingContext.SeekingCallback callback) {
        streamingContext.setSeekingCallback(callback);
    }


    /**
     * Returns the first mosaic holding this exact asset instance, or null.
     */
    public MosaicLayer getMosaicForAsset(MediaAsset asset) {
        for (MosaicLayer mosaicLayer : composition.mosaics) {
            if (mosaicLayer.asset == asset) {
                return mosaicLayer;
            }
        }
        return null;
    }


    /**
     * Overwrites each main-list asset's volume with 0 or 100 and sets the matching gain (0.0 or
     * 1.0) on its clip. Layers are not touched.
     */
    public void setAllMuted(boolean mute) {
        for (MediaAsset asset : composition.getAssets()) {
            asset.volume = mute ? 0 : 100;
            NvsClip clip = getClipOfAsset(asset);
            if (clip != null) {
                clip.setVolumeGain(asset.volume / 100f, asset.volume / 100f);
            }
        }
    }

    /**
     * Uses a temporary track to measure the curve: the array holds the whole curved duration, then
     * the timeline offsets of the range start and end, all relative to the clip's in point. The
     * temporary track is removed on both paths. The result is null when there is no valid curve or
     * the curve can't be applied.
     */
    public long[] computeSpeedRange(MediaAsset asset, TimeRange range) {
        MediaAsset.BezierSpeed speed = asset.getBezierSpeed();
        if (speed != null && speed.isValid()) {
            NvsVideoTrack track = timeline.appendVideoTrack();
            NvsVideoClip clip = track.appendClip(composition.getUrl(asset));
            if (clip != null && clip.changeCurvesVariableSpeed(speed.formatPoints(), !asset.isChangVoice)) {
                long[] res = new long[]{clip.getOutPoint() - clip.getInPoint(),
                        clip.GetTimelinePosByClipPosCurvesVariableSpeed(range.getStartTimeL()) - clip.getInPoint(),
                        clip.GetTimelinePosByClipPosCurvesVariableSpeed(range.getStartTimeL() + range.getDurationL())
                                - clip.getInPoint()};

                timeline.removeVideoTrack(track.getIndex());
                return res;
            }
            timeline.removeVideoTrack(track.getIndex());
        }
        return null;
    }



    /**
     * Lets only the given asset's layer play: its freeze is turned off and its volume restored.
     * Every other layer without its own freeze frame is frozen at its in point and muted. Layers
     * with freeze enabled stay as they are.
     */
    public void setFreezeFrameForAsset(MediaAsset asset) {
        for (LayerAssetComposition layer : composition.getLayers()) {
            if (asset == layer.getAsset()) {
                NvsVideoClip clip = getClipOfAsset(layer.asset);
                clip.enableClipFreezeFrame(false);
                clip.setVolumeGain(asset.getVolume() / 100f, asset.getVolume() / 100f);
            } else if (!layer.getAsset().getFreezeFrame().isFreezeFrameEnable()) {
                NvsVideoClip clip = getClipOfAsset(layer.asset);
                clip.enableClipFreezeFrame(true);
                clip.setClipFreezeFrameTrimPosition(clip.getInPoint());
                clip.setVolumeGain(0, 0);
            }
        }
    }


    /**
     * Stops streaming only when the engine is in the playback state.
     */
    public void stopIfRecording() {
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
        }
    }


    /**
     * Immutable pair of a main-track asset and a time inside it, as returned by
     * getCurrentAssetTimePoint.
     */
    public static class AssetTimePoint {

        private final MediaAsset asset;
        private final long clipTime;

        public AssetTimePoint(MediaAsset asset, long clipTime) {
            this.asset = asset;
            this.clipTime = clipTime;
        }

        public MediaAsset getAsset() {
            return asset;
        }


        public long getTimelinePosition() {
            // Example: range start 1,000,000, clip time 2,000,000 and speed 1.5 give 4,000,000.
            return asset.getRange().getStartTimeL() + (long) (clipTime * asset.speed);
        }

        public long getClipTime() {
            return clipTime;
        }
    }


    public void rebuildAll() {
        NvsStreamingContext.getInstance().stop(4);
        // Change flags are synced from the history before removeStaleClips reads hasChanged().
        CompositionHistoryManager.Companion.getInstance().syncChangeFlags(composition);
        try {
            // Each step has its own try, so one failing step is logged and the later ones still
            // run.
            removeStaleClips();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            reorderClipsToAssets(false);
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        // A cover whose image comes from the album only gets its cover texts. Every other
        // composition goes through the full sequence below.
        if (composition.isCover && composition.coverImageFromAlbum) {
            try {
                addCoverTexts();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        } else {
            try {
                // Called with false so that the cleanup, bind and refresh happen once at the end
                // of this method.
                rebuildTimeline(false);
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                buildLayers();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyMosaics();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }

            try {
                applyEffects();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyVideoTextEntities();
                // Cover texts are synced after the normal texts, and only for covers.
                if (composition.isCover) {
                    applyCoverTextEntities();
                }
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                refreshLayout();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }

            try {
                applyAttachedMusic();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }

            try {
                applyOverlays();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                // A single cleanup, rebind and refresh closes the sequence.
                removeEmptyVideoTracks();
                composition.refreshAllBindAsset();
                refreshTimeline();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        }
    }

    /**
     * Like applyRemoteFilter, but for every main-list asset, always on the main track, and with a
     * single refresh at the end.
     */
    public void applyRemoteFilters() {
        try {
            for (MediaAsset asset : composition.getAssets()) {
                removeTrackFxByKey(asset.getId());
                VideoFilter filter = asset.getFilter();
                if (filter != null && !TextUtils.isEmpty(filter.remoteFilterUrl)) {
                    applyFilter(videoTrack, asset);
                }
            }

            removeEmptyVideoTracks();
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * For each main-list asset, clears the "trans" fx at its clip's out point, or at the playhead
     * when it has no clip, then applies its pair at its list index.
     */
    public void updateTransitions() {
        List<MediaAsset> assets = composition.getAssets();
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            NvsClip clip = getClipOfAsset(asset);
            long pos = NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline);
            if (clip != null) {
                pos = clip.getOutPoint();
            }
            removeTrackFxByTag("trans",
                    pos);
            applyTransition(asset.videoTranslationPair, i);
        }
        removeEmptyVideoTracks();
        refreshTimeline();
    }

    /**
     * Clears and re-applies the animation, then cleans up and refreshes.
     */
    public void clearAnimation(MediaAsset asset) {
        clearAnimationOf(asset, true);
    }

    /**
     * Removes "anim" fx both from the clip's fx and from its raw fx, then applies the asset's
     * animation again. The cleanup and refresh run only when rebuid is set.
     */
    public void clearAnimationOf(MediaAsset asset, boolean rebuid) {
        try {
            NvsVideoClip clip = getClipOfAsset(asset);
            if (clip == null) {
                return;
            }
            removeFxByTag(asset, "anim");
            removeFxByTag2(asset, "anim");
            applyAnimation(asset, clip);
            if (rebuid) {
                removeEmptyVideoTracks();
                refreshTimeline();
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }


    /**
     * Sets the clip's gain from the volume percentage; nothing happens when the asset has no clip.
     */
    public void updateVolume(MediaAsset asset) {
        NvsClip clip = getClipOfAsset(asset);
        if (clip == null) {
            return;
        }

        ((NvsVideoClip) clip).setVolumeGain(asset.getVolume() / 100f, asset.getVolume() / 100f);
    }

    /**
     * A valid chroma is added only when no "chroma" fx exists yet, so repeated calls don't stack
     * it. A missing or invalid chroma removes the fx.
     */
    public void updateChroma(MediaAsset asset) {
        if (asset == null) {
            return;
        }
        if (asset.chroma != null && asset.chroma.valid()) {
            List<NvsVideoFx> chromaList = findFxByTag(asset,
                    "chroma");
            if (chromaList == null || chromaList.size() <= 0) {
                applyChroma(asset);
            }
        } else {
            removeFxByTag(asset, "chroma");
        }
    }





    /**
     * A layer asset is rebuilt through updateLayer, which removes its clip and adds it again. Any
     * other asset is only trimmed to its range.
     */
    public void updateAssetPosition(MediaAsset asset) {
        LayerAssetComposition layer = findLayerOfAsset(asset);

        if (layer != null) {
            updateLayer(layer);
        } else {
            trimClipToAssetRange(asset);
        }
    }


    /**
     * Handles only remote effects, and does nothing when syncEffectChanges returns false.
     */
    public void updateEffect(VideoEffects videoEffects) {
        if (videoEffects == null) {
            return;
        }
        Object remote = videoEffects.getRemoteEffect();
        if (remote != null) {
            if (!CompositionHistoryManager.Companion.getInstance().syncEffectChanges(videoEffects)) {
                return;
            }
            // The effect is removed from the list first, so applyVideoEffects adds it back at the
            // end of the list.
            composition.getEffects().remove(videoEffects);
            removeEffect(videoEffects);
            applyVideoEffects(videoEffects, false);
            removeEmptyVideoTracks();
            refreshTimeline();
        }
    }

    /**
     * Looks only at the main track: returns the fx at the position whose "attachmentTag" equals
     * the tag. The list is empty when there is no track or fx, or when an exception occurs.
     */
    private List<NvsTrackVideoFx> findTrackFxByTag(String tag, long position) {
        List<NvsTrackVideoFx> fxList = new ArrayList<>();
        try {
            NvsTrack track = videoTrack;
            if (track == null) {
                return fxList;
            }
            List<NvsTrackVideoFx> list = ((NvsVideoTrack) track).getTrackVideoFxByPosition(position);
            if (list == null || list.size() <= 0) {
                return fxList;
            }
            for (NvsTrackVideoFx fx : list) {
                if (tag.equals(fx.getAttachment("attachmentTag"))) {
                    fxList.add(fx);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        return fxList;
    }

    /**
     * Removes from the main track every fx that findTrackFxByTag returns.
     */
    private void removeTrackFxByTag(String tag, long position) {
        NvsTrack track = videoTrack;
        if (track == null) {
            return;
        }
        List<NvsTrackVideoFx> fxList = findTrackFxByTag(tag, position);
        for (NvsTrackVideoFx fx : fxList) {
            ((NvsVideoTrack) track).removeTrackVideoFx(fx);
        }
    }

    /**
     * Collects the clip's raw fx whose "attachmentTag" equals the tag. The clip is read from
     * clipsByAsset; the list is empty when there is none.
     */
    private List<NvsVideoFx> findRawFxByTag(MediaAsset asset, String tag) {
        NvsVideoClip clip = clipsByAsset.get(asset);
        List<NvsVideoFx> fxList = new ArrayList<>();
        if (clip == null) {
            return fxList;
        }
        try {
            int count = clip.getRawFxCount();
            for (int i = 0; i < count; i++) {
                NvsVideoFx fx = clip.getRawFxByIndex(i);
                if (tag.equals(fx.getAttachment("attachmentTag"))) {
                    fxList.add(fx);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }

        return fxList;
    }

    /**
     * Removes each tagged raw fx by the index it reports at the moment of removal.
     */
    private void removeFxByTag2(MediaAsset asset, String tag2) {
        NvsVideoClip clip = getClipOfAsset(asset);
        if (clip == null) {
            return;
        }
        List<NvsVideoFx> list = findRawFxByTag(asset, tag2);
        if (list.isEmpty()) {
            return;
        }
        for (NvsVideoFx fx : list) {
            clip.removeRawFx(fx.getIndex());
        }
    }


    /**
     * A cover text with no fx is added; one that has an fx gets a non-forced update.
     */
    private void applyCoverTextEntities() {
        if (composition != null && composition.coverVideoTextEntities != null) {
            for (int i = 0; i < composition.coverVideoTextEntities.size(); i++) {
                VideoTextEntity entity = composition.coverVideoTextEntities.get(i);
                NvsTimelineVideoFx fx = getTextFx(entity);
                if (fx == null) {
                    addVideoTextEntity(entity);
                } else {
                    updateTextEntity(entity, false);
                }
            }
        }
    }


    /**
     * Removes the fx of each lyric text and the fx keyed by the music object itself, then
     * refreshes. Null music is ignored.
     */
    public void removeMusicTexts(MediaAssetsComposition.AttachedMusic attachedMusic) {
        if (attachedMusic == null) {
            return;
        }
        List<VideoTextEntity> textEntities = attachedMusic.musicText.videoTextEntities;
        if (!textEntities.isEmpty()) {
            for (VideoTextEntity textEntity : textEntities) {
                removeTimelineFxFor(textEntity);
            }
        }
        removeTimelineFxFor(attachedMusic);
        refreshTimeline();
    }

    @Override
    public long getLayerStartTime(LayerAssetComposition layer) {
        // Example: a showing time of -500,000 becomes 0.
        long time = layer.getShowingTimeL();

        if (time < 0) {
            time = 0;
        }
        return time;
    }


    /**
     * Uses the clip's in and out points. Without a clip it falls back to the mosaic's showing time
     * and asset duration, and otherwise returns an empty TimeRange.
     */
    public TimeRange getAssetTimeRange(MediaAsset asset) {
        NvsClip clip = getClip(asset);
        if (clip != null) {
            return TimeRange.fromMicrosecond(clip.getInPoint(), clip.getOutPoint() - clip.getInPoint());
        } else {
            LayerAssetComposition layer = getMosaicForAsset(asset);
            if (layer != null) {
                return TimeRange.fromMicrosecond(layer.getShowingTimeL(), layer.asset.range.getDurationL());
            }
        }
        return new TimeRange();
    }

    private void applyVideoTextEntities() {
        if (composition != null && composition.videoTextEntities != null) {
            // Entries are copied before removal. Texts found in neither the normal nor the cover
            // list are dropped. Only the text layers' fx are looked at; music and watermarks share the map.
            Map<VideoTextEntity, NvsTimelineVideoFx> timelineFxByEntity = new LinkedHashMap<>();
            for (Map.Entry<Object, NvsTimelineVideoFx> entry : this.timelineFxByEntity.entrySet()) {
                if (entry.getKey() instanceof VideoTextEntity) {
                    timelineFxByEntity.put((VideoTextEntity) entry.getKey(), entry.getValue());
                }
            }
            List<Map.Entry<VideoTextEntity, NvsTimelineVideoFx>> entries = new ArrayList<>(timelineFxByEntity.entrySet());
            for (Map.Entry<VideoTextEntity, NvsTimelineVideoFx> entry : entries) {
                if (!composition.videoTextEntities.contains(entry.getKey())
                        && !composition.coverVideoTextEntities.contains(entry.getKey())) {
                    removeTextEntities(entry.getKey());
                }
            }
            // Texts still listed are moved, resized or added through updateTextEffect.
            for (int i = 0; i < composition.videoTextEntities.size(); i++) {
                VideoTextEntity entity = composition.videoTextEntities.get(i);
                updateTextEffect(entity);
            }
        }
    }


    public void removeTextEntities(Object... objList) {
        // The whole varargs array is passed on, so all fx are removed before the list entries.
        removeTimelineFxFor(objList);

        // Removes from the cover list when the composition is a cover, and always from the
        // normal list.
        for (Object textEntity : objList) {
            if (composition.isCover) {
                composition.coverVideoTextEntities.remove(textEntity);
            }
            composition.videoTextEntities.remove(textEntity);
        }
    }

    /**
     * Converts the music's start and trim duration from seconds to microseconds and fits them to
     * the main track.
     */
    public TimeRange getMusicTimeRange(MediaAssetsComposition.AttachedMusic music) {
        TimeRange rawRange = music.getMusicTrimRange();
        long start = (long) (music.getStartTime() * 1000000);
        long duration = (long) (rawRange.getDuration() * 1000000);
        // A negative start shortens the duration by the part before 0. Example: a start of -2 s
        // and a trim of 10 s give start 0 and a duration of 8,000,000.
        if (start < 0) {
            duration -= Math.abs(start);
            start = 0;
        }
        long maxDuration = videoTrack.getDuration();
        // The end is clamped to the main track; in the example above a 6 s track gives a duration
        // of 6,000,000.
        if (duration + start > maxDuration) {
            duration = maxDuration - start;
        }

        // The speed factor is applied after the clamping.
        return TimeRange.fromMicrosecond(start, (long) (duration * music.speed));
    }


    /**
     * Removes a timeline from the streaming context, such as one made by buildPreviewTimeline.
     */
    public void removeTimeline(NvsTimeline timeline) {
        streamingContext.removeTimeline(timeline);
    }


    /**
     * Returns the text fx's in point and length, or an empty TimeRange when the text has no fx.
     */
    public TimeRange getTextTimeRange(VideoTextEntity entity) {
        NvsTimelineVideoFx fx = getTextFx(entity);
        if (fx != null) {
            return TimeRange.fromMicrosecond(fx.getInPoint(), fx.getOutPoint() - fx.getInPoint());
        } else {
            return new TimeRange();
        }

    }

    /**
     * Removes the watermark from the model and its fx, schedules a seek to the current position,
     * and runs refreshTimeline 60 ms later on the main thread.
     */
    public void removeWatermark(WatermarkingEntity entity) {
        composition.getWatermarks().remove(entity);
        removeWatermarkFx(entity);
        scheduleSeek(getCurrentPosition(), 0);
        MainThreadHelper.getInstance().runOnMainDelayed(this::refreshTimeline, 60);
    }

    /**
     * Main track length in seconds; example: 12,500,000 gives 12.5. The result is 0 without a main
     * track.
     */
    public double getTimelineDurationSeconds() {
        if (videoTrack == null) {
            return 0;
        }
        return videoTrack.getDuration() * 1d / 1000000;
    }
}
