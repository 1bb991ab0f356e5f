/*
 * Adds music-track editing to the template timeline controller's composition.
 * setCurrentAssetDuration resizes the asset at the timeline's midpoint and repositions it.
 * insertMusicClip adds a music clip after trimming, splitting or deleting each attached clip it
 * overlaps, then re-sorts the composition. prepareAttachedMusicChange only removes a clip so it
 * can be changed and put back.
 */
package com.aldatro.video.ui.edit.videorecorder.audio;

import android.util.Size;
import android.widget.RelativeLayout;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsLiveWindowExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicTrackEditor extends TemplateTimelineController {
    public MusicTrackEditor(JFTBaseActivity baseActivity, TemplateMediaAssetsComposition mediaAssetsComposition, NvsLiveWindowExt liveWindowExt, RelativeLayout relativeLayout, Size size) {
        super(baseActivity, mediaAssetsComposition, liveWindowExt, relativeLayout, size);
    }

    public void setCurrentAssetDuration(long duration) {
        // Looks up the asset at half of getTimelineDurationSeconds(), truncated toward zero: a
        // value of 9 probes time 4. When no asset is found there, nothing changes.
        MediaAsset assetAtTimeline = getAssetAtTime((long) (getTimelineDurationSeconds() / 2.0d));
        if (assetAtTimeline != null) {
            assetAtTimeline.getRange().setDuration(duration);
            // Runs after the new duration is set, so the controller positions the asset from its
            // updated range.
            updateAssetPosition(assetAtTimeline);
        }
    }

    /**
     * Takes the music's clip and its texts off the timeline before its trim range is changed;
     * the caller puts it back with updateAttachedMusic.
     */
    public void prepareAttachedMusicChange(MediaAssetsComposition.AttachedMusic music) {
        removeAttachedMusic(music);
    }

    /**
     * 插入音乐片段，并裁剪或拆分与其时间范围重叠的已有片段。
     */
    public void insertMusicClip(MediaAssetsComposition.AttachedMusic music) {
        List<MediaAssetsComposition.AttachedMusic> attachedMusic = composition.getAttachedMusic();
        Iterator<MediaAssetsComposition.AttachedMusic> it = attachedMusic.iterator();
        double startTime = music.getStartTime();
        double endTime = music.getMusicTrimRange().duration + startTime;
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            MediaAssetsComposition.AttachedMusic next = it.next();
            double nextStartTime = next.getStartTime();
            double nextEndTime = next.getMusicTrimRange().duration + next.startTime;
            // Clips that only touch at an edge pass this test but match none of the branches
            // below, so an existing clip 2..4 next to a new one 4..6 is left as it is.
            if (!(nextEndTime < startTime) && !(nextStartTime > endTime)) {
                // A clip lying wholly inside the new range is removed through the iterator, the
                // only change made to the list during the loop.
                if (startTime <= nextStartTime && endTime >= nextEndTime) {
                    it.remove();
                } else if (nextStartTime < startTime && nextEndTime > endTime) {
                    TimeRange timeRange = next.musicTrimRange;
                    MediaAssetsComposition.AttachedMusic copy = new MediaAssetsComposition.AttachedMusic();
                    next.copyProperty(copy);
                    copy.startTime = endTime;
                    copy.getMusicTrimRange().setStartTime(timeRange.getStartTime() + endTime - nextStartTime);
                    copy.getMusicTrimRange().setDuration(nextEndTime - endTime);
                    // Copies are collected here and appended after the loop, so the list being
                    // iterated is changed only through it.remove().
                    arrayList.add(copy);
                    timeRange.setDuration(startTime - nextStartTime);
                } else if (nextEndTime > startTime && nextEndTime <= endTime) {
                    // Tail overlap keeps only the part before the new clip: an existing clip 2..5
                    // with a new clip 4..8 becomes 2..4.
                    next.musicTrimRange.setDuration(startTime - nextStartTime);
                } else if (nextStartTime >= startTime && nextStartTime < endTime && nextEndTime > endTime) {
                    TimeRange timeRange2 = next.musicTrimRange;
                    next.startTime = endTime;
                    timeRange2.setStartTime(timeRange2.getStartTime() + endTime - nextStartTime);
                    timeRange2.setDuration(nextEndTime - endTime);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            attachedMusic.addAll(arrayList);
        }
        attachedMusic.add(music);
        // Sorted last because the new clip and any split copies were appended at the end of the
        // list.
        composition.sort();
    }
}
