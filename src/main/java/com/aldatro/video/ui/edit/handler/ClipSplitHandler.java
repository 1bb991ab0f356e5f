/*
 * Splits a media asset into two at a composition position, or trims the selected asset's start or
 * end to that position. Each method turns the position into a split point on the same scale as the
 * range bounds divided by speed. When a valid bezier speed is set, the clip's curve mapping gives
 * the split point instead. Results are multiplied back by speed before they are written into the
 * asset's TimeRange. recordEdit runs before any model change. The editor is then reloaded or
 * rebuilt, and the views and playhead are refreshed.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.google.gson.JsonObject;

import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineEditor;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsClip;

import java.util.List;

public class ClipSplitHandler<T extends TimelineHost> extends BaseEditHandler<T> {
    public ClipSplitHandler(EditState editState, TimelineHandler<T> container) {
        super(editState, container);
    }

    /**
     * Gives the right part a copy of the left part's valid bezier curve and applies it to the
     * right part's clip, passing the inverse of the right asset's isChangVoice flag. With right
     * null, as the two trim methods pass it, no asset or clip is changed. The left part keeps its
     * own curve object.
     */
    private void applyBezierSpeed(MediaAsset left, MediaAsset right, long splitTime, long originDuration) {
        if (left == null) {
            return;
        }
        MediaAsset.BezierSpeed bezierSpeed = left.getBezierSpeed();
        if (bezierSpeed != null && bezierSpeed.isValid()) {
            TemplateTimelineEditor editor = getEditor();
            if (editor == null) {
                return;
            }

            if (right != null) {
                NvsClip nvsClip = editor.getClipOfAsset(right);
                right.setBezierSpeed(left.getBezierSpeed().copy());
                if (nvsClip != null) {
                    nvsClip.changeCurvesVariableSpeed(right.getBezierSpeed()
                            .formatPoints(), !right.isChangVoice);
                }
            }
        }
    }

    /**
     * Inserts a copy of the asset, rebuilt from its JSON, at insertIndex, so assets after it shift
     * one place. newStart and newEnd are on the range-divided-by-speed scale and are multiplied by
     * speed to form the source range: speed 2, newStart 3 s, newEnd 5 s gives start 6 s, duration
     * 4 s.
     */
    private MediaAsset insertClipCopy(MediaAsset selectedMediaAsset, int insertIndex, long newStart,
                                      long newEnd, float speed) {
        List<MediaAsset> assets = getComposition2().getAssets();
        TimeRange timeRange = new TimeRange();
        timeRange.setStartTime((long) (newStart * speed));
        timeRange.setDuration((long) ((newEnd - newStart) * speed));
        MediaAsset mediaAsset = new MediaAsset((JsonObject) selectedMediaAsset.toJson(), getComposition2().editorDirectory,true);
        mediaAsset.range = timeRange;
        assets.add(insertIndex, mediaAsset);
        return mediaAsset;
    }

    /**
     * Moves the selected asset's start to position and keeps its end. Example at speed 1: range
     * start 2 s, duration 6 s, clip at 10 s in the composition, position 12 s gives inPoint 2 s,
     * outPoint 8 s and splitPoint 4 s, so the new range is start 4 s, duration 4 s.
     */
    public void trimClipStart(long position) {
        MediaAsset selectedMediaAsset = getSelectedMediaAsset();
        if (selectedMediaAsset == null) {
            return;
        }
        TimeRange range = selectedMediaAsset.getRange();
        long originalDuration = range.getDurationL();

        long startInComposition = getEditor().getAssetTimeRange(selectedMediaAsset).getStartTimeL();
        // inPoint and outPoint are the range bounds divided by speed, the scale on which an offset
        // in composition time can be added directly.
        long inPoint = (long) (range.getStartTimeL() / selectedMediaAsset.speed);
        long outPoint = (long) ((range.getDurationL() + range.getStartTimeL()) / selectedMediaAsset.speed);

        long splitPoint = inPoint + (position - startInComposition);

        MediaAsset.BezierSpeed bezierSpeed = selectedMediaAsset.getBezierSpeed();
        // With a valid curve, composition time does not map linearly to source time, so the clip
        // computes the split point from the position itself.
        if (bezierSpeed != null && bezierSpeed.isValid()) {
            NvsClip nvsClip = getEditor().getClipOfAsset(selectedMediaAsset);
            splitPoint = nvsClip.GetClipPosByTimelinePosCurvesVariableSpeed(position);
        }

        long duration = (long) ((outPoint - splitPoint) * selectedMediaAsset.speed);

        // When position is at or past the clip's end nothing would remain, so the edit is
        // abandoned before recordEdit.
        if (duration <= 0) {
            return;
        }
        recordEdit("分割左边");
        // Position lies before source time 0. The start is clamped to 0 and the duration shrinks by
        // the overshoot: speed 1, splitPoint -1 s and duration 5 s gives 4 s. For video, this is
        // capped at the file length.
        if (splitPoint < 0) {
            range.setStartTime(0);
            NvsAVFileInfo avFileInfo = selectedMediaAsset.getFileInfo();
            range.setDuration(avFileInfo != null && selectedMediaAsset.getMediaType() == MediaAsset.MediaType.VIDEO? Math.min(duration + (long) (splitPoint * selectedMediaAsset.speed), avFileInfo.getDuration()) : duration);
        } else {
            range.setStartTime((long) (splitPoint * selectedMediaAsset.speed));
            range.setDuration(duration);
        }

        // Reloads the asset so the editor uses the new range before layout and playhead are
        // refreshed.
        getEditor().reloadAsset(selectedMediaAsset);

        applyBezierSpeed(selectedMediaAsset, null, splitPoint, originalDuration);

        updateAssetRange(range.getStartTimeL(), range, true, true);
        timeline.refreshAssetLayout();

        // Moves the playhead to the new start of the trimmed clip.
        seek(getEditor().getAssetTimeRange(selectedMediaAsset).getStartTimeL(), 0, true);
    }

    /**
     * Keeps the part before position; the start of the range is unchanged. For video, the new
     * duration is capped at the file duration minus the source start of the range.
     */
    public void trimClipEnd(long position) {
        MediaAsset selectedMediaAsset = getSelectedMediaAsset();
        if (selectedMediaAsset == null) {
            return;
        }
        TimeRange range = selectedMediaAsset.getRange();
        long inPoint = range.getStartTimeL();
        long originalDuration = range.getDurationL();

        long startInComposition = getEditor().getAssetTimeRange(selectedMediaAsset).getStartTimeL();
        long originInPoint = (long) (range.getStartTimeL() / selectedMediaAsset.speed);
        long durationEffect = range.getDurationL();
        long outPoint = (range.getStartTimeL() + range.getDurationL());
        double speed = selectedMediaAsset.speed.floatValue();

        // Only the offset from the clip's composition start matters, because duration becomes
        // offset times speed: 3 s past the start at speed 2 gives 6 s.
        long splitPoint = originInPoint + (position - startInComposition);

        MediaAsset.BezierSpeed bezierSpeed = selectedMediaAsset.getBezierSpeed();
        if (bezierSpeed != null && bezierSpeed.isValid()) {
            NvsClip nvsClip = getEditor().getClipOfAsset(selectedMediaAsset);
            splitPoint = nvsClip.GetClipPosByTimelinePosCurvesVariableSpeed(position);
        }

        long duration = (long) ((splitPoint - originInPoint) * selectedMediaAsset.speed);
        // Returns without recording when position is at or before the clip start.
        if (duration <= 0) {
            return;
        }
        recordEdit("分割右边");

        NvsAVFileInfo avFileInfo = selectedMediaAsset.getFileInfo();
        range.setDuration(avFileInfo != null && selectedMediaAsset.getMediaType() == MediaAsset.MediaType.VIDEO ? Math.min(avFileInfo.getDuration() - inPoint, duration) : duration);

        getEditor().reloadAsset(selectedMediaAsset);

        applyBezierSpeed(selectedMediaAsset, null, splitPoint, originalDuration);

        updateAssetRange(range.getStartTimeL(), range, true, true);
        // Puts the playhead at the new end of the clip.
        seek(getEditor().getAssetTimeRange(selectedMediaAsset).getEndTimeL(), 0, true);
    }

    /**
     * Splits whichever asset lies at position, not necessarily the selected one. The left part
     * keeps the original object and the right part is a copy inserted after it. Example: speed 2,
     * range start 4 s, duration 6 s, clip at 10 s, position 11 s gives inPoint 2 s, outPoint 5 s
     * and splitPoint 3 s. The left range becomes 2 s long, and the copy starts at 6 s and lasts 4
     * s.
     */
    public void splitClip(long position) {
        MediaAsset mediaAssetAtTime = getEditor().getAssetAtTime(position);
        if (mediaAssetAtTime == null) {
            return;
        }
        MediaAsset selectedMediaAsset = mediaAssetAtTime;
        TimeRange range = selectedMediaAsset.getRange();
        long originalDuration = range.getDurationL();

        long startInComposition = getEditor().getAssetTimeRange(selectedMediaAsset).getStartTimeL();
        long inPoint = (long) (range.getStartTimeL() / selectedMediaAsset.speed);
        long outPoint = (long) ((range.getDurationL() + range.getStartTimeL()) / selectedMediaAsset.speed);

        long splitPoint = inPoint + (position - startInComposition);

        MediaAsset.BezierSpeed bezierSpeed = selectedMediaAsset.getBezierSpeed();
        if (bezierSpeed != null && bezierSpeed.isValid()) {
            NvsClip nvsClip = getEditor().getClipOfAsset(selectedMediaAsset);
            splitPoint = nvsClip.GetClipPosByTimelinePosCurvesVariableSpeed(position);
        }

        // Index is taken before the insertion, and the copy goes right after it.
        int insertIndex = getComposition2().getAssets().indexOf(selectedMediaAsset);

        long time = (splitPoint - inPoint);
        // The left part must be longer than 0.1 s
        if (time <= microsPerSecond / 10L) {
            getActivity2().showToast("裁剪区间最小0.1秒");
            return;
        }
        recordEdit("分割");
        range.setDuration((long) (time * selectedMediaAsset.speed.floatValue()));
        MediaAsset newMediaAsset = insertClipCopy(selectedMediaAsset, insertIndex + 1, splitPoint, outPoint, selectedMediaAsset.speed);

        // The left part keeps the header of the translation pair and drops its tail. The right
        // part keeps the tail and drops its header.
        MediaAsset.ClipTranslationPair clipTranslationPair = selectedMediaAsset.videoTranslationPair.copy();
        selectedMediaAsset.videoTranslationPair = clipTranslationPair.copy();
        selectedMediaAsset.videoTranslationPair.resetTail();
        newMediaAsset.videoTranslationPair = clipTranslationPair.copy();
        newMediaAsset.videoTranslationPair.resetHeader();

        // Rebuilds the timeline from the changed asset list before applyBezierSpeed looks up the
        // new asset's clip through the editor.
        getEditor().rebuildAll();

        applyBezierSpeed(selectedMediaAsset, newMediaAsset, splitPoint, originalDuration);


        refreshAssetView(selectedMediaAsset);
        refreshAssetView(newMediaAsset);
        // Selects the right part after the split.
        getEventBus().post(new SelectedAsset(newMediaAsset));
        // With curve speed, the playhead is moved to the left clip's out point.
        if (selectedMediaAsset.hasBezierSpeed()) {
            NvsClip nvsClip1 = getEditor().getClipOfAsset(selectedMediaAsset);
            seek(nvsClip1.getOutPoint(), 0, true);
        }
    }
}
