/*
 * Lays out a template composition on the video track and keeps text, layer and effect items in
 * step with the media assets they are tied to. buildAssetTracks clears the track, inserts one clip
 * per asset in list order and clears the transition at each clip index. It then calls
 * alignRelatedAssets, so any rebuild re-times dependent items against the new asset positions.
 * alignRelatedAssets reads asset positions through getAssetTimeRange and writes new show times and
 * ranges back into the composition's items, while getLayerStartTime and seekToStart override base
 * hooks for layer timing and restarting playback.
 */
package com.aldatro.video.ui.template.timeline;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.meicam.sdk.NvsLiveWindowExt;

import java.util.List;

public class TemplateTimelineLayout extends TemplateTimelineController {

    public TemplateTimelineLayout(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, NvsLiveWindowExt liveWindow, RelativeLayout panel, Size size) {
        super(activity, composition, liveWindow, panel, size);
    }

    /**
     * Linear search over composition assets; returns the first asset whose id equals assetId, or
     * null when none does.
     */
    private MediaAsset getMediaAssetFromAssetId(String assetId) {
        List<MediaAsset> assets = composition.getAssets();
        for (MediaAsset asset : assets) {
            if (asset.getId().equals(assetId)) {
                return asset;
            }
        }
        return null;
    }

    @Override
    protected void buildAssetTracks() {
        // Clearing first keeps a rebuild from stacking clips on top of the previous build.
        videoTrack.removeAllClips();
        List<MediaAsset> assets = composition.getAssets();
        if (assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                MediaAsset asset = assets.get(i);
                // The list index is passed as the clip position, so clips follow asset order.
                insertAssetClip(videoTrack, asset, i);
            }
            // Clip count is read back from the track rather than taken from the asset list.
            int clipCount = videoTrack.getClipCount();
            for (int i = 0; i < clipCount; i++) {
                videoTrack.setBuiltinTransition(i, "");
            }
        }
        // Runs even when the asset list is null, so items are still checked against the padding
        // rule.
        alignRelatedAssets();
    }

    @Override
    public long getLayerStartTime(LayerAssetComposition layerAsset) {
        MediaAsset asset = layerAsset.getAsset();
        if (asset == null) {
            return 0;
        }
        long time = toMicroseconds(layerAsset.getShowingTime());
        return time < 0 ? 0 : time;
    }

    /**
     * Three passes with the same rules: text, then layers, then effects. Within one item the rules
     * apply in order, and the last that fits sets the range. An item with a null
     * relatedAssetMetadata is skipped.
     */
    public void alignRelatedAssets() {
        // Rule one: with assetId set, the item's show time follows a point inside that asset.
        // Example: the asset's range starts at 2, its speed is 2, metadata startTime is 4 and the
        // asset sits at 10 on the timeline, so offset (4 - 2) / 2 = 1 and showTime is 11.
        for (VideoTextEntity textEntity : composition.videoTextEntities) {
            MediaAssetsComposition.RelatedAssetMetadata metadata = textEntity.relatedAssetMetadata;
            if (metadata == null) continue;
            if (!metadata.assetId.isEmpty()) {
                MediaAsset relatedAsset = null;
                List<MediaAsset> list = composition.getAssets();
                for (MediaAsset asset : list) {
                    if (asset.getId().equals(textEntity.relatedAssetMetadata.assetId)) {
                        relatedAsset = asset;
                        break;
                    }
                }
                if (relatedAsset != null) {
                    TimeRange r = getAssetTimeRange(relatedAsset);
                    double start = textEntity.relatedAssetMetadata.startTime;
                    // The offset is measured from the asset's own range start and divided by
                    // speed, then added to the asset's position from getAssetTimeRange.
                    double offset = start - relatedAsset.range.getStartTime();
                    offset = 1.0 * offset / relatedAsset.speed;
                    double showTime = r.getStartTime() + offset;
                    if (showTime != textEntity.getShowTime()) {
                        // The move is applied from the old show time before that time is
                        // overwritten, so onMoveOffset gets the difference: an item at 10.5 moves
                        // by 0.5.
                        double newOffset = showTime - textEntity.getShowTime();
                        textEntity.onMoveOffset(newOffset);
                        textEntity.setShowTime(showTime);
                    }
                }
            }
            // Rule two: with both align ids set, the range runs from the start asset's start to
            // the end asset's end. Example: a start asset at 3 and an end asset ending at 12 give
            // start 3, duration 9; a zero or negative duration, as when the end asset ends first,
            // leaves the range unchanged.
            if (!textEntity.relatedAssetMetadata.startAlignAssetId.isEmpty() && !textEntity.relatedAssetMetadata.endAlignAssetId.isEmpty()) {
                MediaAsset startAsset = getMediaAssetFromAssetId(textEntity.relatedAssetMetadata.startAlignAssetId);
                MediaAsset endAsset = getMediaAssetFromAssetId(textEntity.relatedAssetMetadata.endAlignAssetId);
                if (startAsset != null && endAsset != null) {
                    TimeRange r1 = getAssetTimeRange(startAsset);
                    TimeRange r2 = getAssetTimeRange(endAsset);
                    TimeRange r = new TimeRange(r1.startTime, r2.getEndTime() - r1.startTime);
                    if (r.getDuration() > 0) {
                        if (textEntity.getTimeRange() != r) {
                            textEntity.setTimeRange(r);
                        }
                    }
                }
            }
            // Rule three: a fixed padding keeps the range a set distance from both timeline ends.
            // Example: duration 20, left 1 and right 2 give start 1 and duration 17. It is applied
            // last, so it overrides rule two for items that match both.
            if (textEntity.relatedAssetMetadata.fixedPaddingTime != null) {
                double duration = getTimelineDurationSeconds();
                TimeRange r = new TimeRange(textEntity.relatedAssetMetadata.fixedPaddingTime.left.doubleValue(), duration - textEntity.relatedAssetMetadata.fixedPaddingTime.right.doubleValue() - textEntity.relatedAssetMetadata.fixedPaddingTime.left.doubleValue());
                if (r.getDuration() > 0) {
                    if (textEntity.getTimeRange() != r) {
                        textEntity.setTimeRange(r);
                    }
                }
            }
        }
        // Same three rules for layers; the show time is written straight to the showingTime field
        // after onMoveOffset.
        for (LayerAssetComposition layerAsset : composition.layers) {
            MediaAssetsComposition.RelatedAssetMetadata metadata = layerAsset.relatedAssetMetadata;
            if (metadata == null) continue;
            if (!metadata.assetId.isEmpty()) {
                MediaAsset relatedAsset = null;
                List<MediaAsset> list = composition.getAssets();
                for (MediaAsset asset : list) {
                    if (asset.getId().equals(layerAsset.relatedAssetMetadata.assetId)) {
                        relatedAsset = asset;
                        break;
                    }
                }
                if (relatedAsset != null) {
                    TimeRange r = getAssetTimeRange(relatedAsset);
                    double start = layerAsset.relatedAssetMetadata.startTime;
                    double offset = start - relatedAsset.range.getStartTime();
                    offset = 1.0 * offset / relatedAsset.speed;
                    double showTime = r.getStartTime() + offset;
                    if (showTime != layerAsset.getShowingTime()) {
                        double newOffset = showTime - layerAsset.getShowingTime();
                        layerAsset.onMoveOffset(newOffset);
                        layerAsset.showingTime = showTime;
                    }
                }
            }
            if (!layerAsset.relatedAssetMetadata.startAlignAssetId.isEmpty() && !layerAsset.relatedAssetMetadata.endAlignAssetId.isEmpty()) {
                MediaAsset startAsset = getMediaAssetFromAssetId(layerAsset.relatedAssetMetadata.startAlignAssetId);
                MediaAsset endAsset = getMediaAssetFromAssetId(layerAsset.relatedAssetMetadata.endAlignAssetId);
                if (startAsset != null && endAsset != null) {
                    TimeRange r1 = getAssetTimeRange(startAsset);
                    TimeRange r2 = getAssetTimeRange(endAsset);
                    TimeRange r = new TimeRange(r1.startTime, r2.getEndTime() - r1.startTime);
                    if (r.getDuration() > 0) {
                        if (layerAsset.getRange() != r) {
                            layerAsset.setRange(r);
                        }
                    }
                }
            }
            if (layerAsset.relatedAssetMetadata.fixedPaddingTime != null) {
                double duration = getTimelineDurationSeconds();
                TimeRange r = new TimeRange(layerAsset.relatedAssetMetadata.fixedPaddingTime.left.doubleValue(), duration - layerAsset.relatedAssetMetadata.fixedPaddingTime.right.doubleValue() - layerAsset.relatedAssetMetadata.fixedPaddingTime.left.doubleValue());
                if (r.getDuration() > 0) {
                    if (layerAsset.getRange() != r) {
                        layerAsset.setRange(r);
                    }
                }
            }
        }
        // Same three rules for effects; here a new range is assigned to the range field directly
        // instead of through a setter.
        for (VideoEffects effectAsset : composition.getEffects()) {
            MediaAssetsComposition.RelatedAssetMetadata metadata = effectAsset.relatedAssetMetadata;
            if (metadata == null) continue;
            if (!metadata.assetId.isEmpty()) {
                MediaAsset relatedAsset = null;
                List<MediaAsset> list = composition.getAssets();
                for (MediaAsset asset : list) {
                    if (asset.getId().equals(effectAsset.relatedAssetMetadata.assetId)) {
                        relatedAsset = asset;
                        break;
                    }
                }
                if (relatedAsset != null) {
                    TimeRange r = getAssetTimeRange(relatedAsset);
                    double start = effectAsset.relatedAssetMetadata.startTime;
                    double offset = start - relatedAsset.range.getStartTime();
                    offset = 1.0 * offset / relatedAsset.speed;
                    double showTime = r.getStartTime() + offset;
                    if (showTime != effectAsset.getShowingTime()) {
                        double newOffset = showTime - effectAsset.getShowingTime();
                        effectAsset.onMoveOffset(newOffset);
                        effectAsset.setShowingTime(showTime);
                    }
                }
            }
            if (!effectAsset.relatedAssetMetadata.startAlignAssetId.isEmpty() && !effectAsset.relatedAssetMetadata.endAlignAssetId.isEmpty()) {
                MediaAsset startAsset = getMediaAssetFromAssetId(effectAsset.relatedAssetMetadata.startAlignAssetId);
                MediaAsset endAsset = getMediaAssetFromAssetId(effectAsset.relatedAssetMetadata.endAlignAssetId);
                if (startAsset != null && endAsset != null) {
                    TimeRange r1 = getAssetTimeRange(startAsset);
                    TimeRange r2 = getAssetTimeRange(endAsset);
                    TimeRange r = new TimeRange(r1.startTime, r2.getEndTime() - r1.startTime);
                    if (r.getDuration() > 0) {
                        if (effectAsset.getRange() != r) {
                            effectAsset.range = r;
                        }
                    }
                }
            }
            if (effectAsset.relatedAssetMetadata.fixedPaddingTime != null) {
                double duration = getTimelineDurationSeconds();
                TimeRange r = new TimeRange(effectAsset.relatedAssetMetadata.fixedPaddingTime.left.doubleValue(), duration - effectAsset.relatedAssetMetadata.fixedPaddingTime.right.doubleValue() - effectAsset.relatedAssetMetadata.fixedPaddingTime.left.doubleValue());
                if (r.getDuration() > 0) {
                    if (effectAsset.getRange() != r) {
                        effectAsset.range = r;
                    }
                }
            }
        }
    }

    @Override
    protected void seekToStart() {
        // Seeks to time 0, reports position 0 against the full duration to the state listener,
        // then plays the whole timeline from the start.
        streamingContext.seekTimeline(timeline, 0L, 1, 0);
        if (stateListener != null) {
            stateListener.onPositionChanged(0L, timeline.getDuration());
        }
        playRange(0L, timeline.getDuration());
    }

}
