/*
 * Pairs a MediaAsset with its place on a timeline: start time, duration, and the NvsVideoClip and
 * track that hold it. copyAllVideoClipParams swaps the held clip for a replacement that takes over
 * the old translation, scale and rotation. canMoveInVideoTrack checks a proposed time range
 * against the other clips on the same track.
 */
package com.aldatro.video.ui.edit.data;

import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;

public class VideoClipInfo {


    public  long startTime;
    public NvsVideoClip videoClip;
    public NvsVideoTrack videoTrack;
    public final MediaAsset asset;
    public long duration;

    public VideoClipInfo(MediaAsset mediaAsset) {

        this.asset = mediaAsset;
    }

    private static void setProperVideoFx(NvsVideoClip rplClip, NvsVideoFx clipFx) {
        if (rplClip == null || clipFx == null) {
            return;
        }

        NvsFx propertyVideoFx = rplClip.getPropertyVideoFx();
        if (propertyVideoFx == null) {
            return;
        }

        // Only these five transform values are copied from the source effect. Other parameters on
        // the replacement are left as they were.
        propertyVideoFx.setFloatVal("Trans X", clipFx.getFloatVal("Trans X"));
        propertyVideoFx.setFloatVal("Trans Y", clipFx.getFloatVal("Trans Y"));

        propertyVideoFx.setFloatVal("Scale X", clipFx.getFloatVal("Scale X"));
        propertyVideoFx.setFloatVal("Scale Y", clipFx.getFloatVal("Scale Y"));

        propertyVideoFx.setFloatVal("Rotation", clipFx.getFloatVal("Rotation"));

    }

    private void copyProperVideoFx(NvsVideoClip rplClip) {
        if (rplClip == null || videoClip == null) {
            return;
        }

        NvsVideoFx propertyVideoFx = videoClip.getPropertyVideoFx();
        if (propertyVideoFx == null) {
            return;
        }

        setProperVideoFx(rplClip, propertyVideoFx);

    }

    private void copyAllVideoClipParams(NvsTimeline timeline, NvsVideoClip rplClip, NvsVideoTrack rplVideoTrack) {
        // 属性值
        copyProperVideoFx(rplClip);
        // 删除原始 NvsVideoClip

        videoTrack.removeClip(videoClip.getIndex(), false);
        // This runs after the transform has been read from the old clip and that clip removed, so
        // the copy must come first. Tracks left empty are dropped, and videoClip and videoTrack
        // must both be set on entry.
        TimelineUtils.removeEmptyVideoTracks(timeline);
        videoClip = rplClip;
        videoTrack = rplVideoTrack;
    }

    public boolean canMoveInVideoTrack(long clipStartTime, long clipDuration) {
        if (videoClip == null || videoTrack == null) return true;

        int trackClipCount = videoTrack.getClipCount();
        // Ranges are treated as half-open. Against a clip spanning 0 to 1000, a start of 1000 with
        // duration 500 passes, while a start of 900 fails because 1000 > 900 and 0 < 1400. The
        // held clip itself is skipped.
        for (int i = 0; i < trackClipCount; i++) {
            NvsClip clip = videoTrack.getClipByIndex(i);
            if (clip != videoClip) {
                long inPoint = clip.getInPoint();

                long outPoint = clip.getOutPoint();

                // 与轨道上其他片段的时间范围重叠则不能移动
                if (outPoint > clipStartTime && inPoint < (clipStartTime + clipDuration)) {
                    return false;
                }
            }
        }

        return true;

    }

}
