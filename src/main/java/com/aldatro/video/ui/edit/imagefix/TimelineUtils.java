/*
 * Two timeline helpers. One removes video tracks that hold no clips. The other builds a TimeRange
 * that starts at 0 and uses a given default duration, unless the probed file reports type 0, in
 * which case the file's own duration is used.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.aldatro.video.ui.template.model.TimeRange;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTrack;

public class TimelineUtils {
    public static void removeEmptyVideoTracks(NvsTimeline timeline) {
        if (timeline == null) return;
        // iterate backwards so a removal does not shift the tracks still to be checked
        for (int i = timeline.videoTrackCount() - 1; i >= 0; i--) {
            NvsTrack videoTrack = timeline.getVideoTrackByIndex(i);
            if (videoTrack.getClipCount() <= 0) {
                timeline.removeVideoTrack(videoTrack.getIndex());
            }
        }
    }

    public static TimeRange getDefaultTimeRange(String mediaFilePath) {
        return getTimeRangeForFile(mediaFilePath, 3.0);
    }

    public static TimeRange getTimeRangeForFile(String mediaFilePath, double defaultDurationFor3DType) {
        TimeRange range = new TimeRange();
        range.setStartTime(0.0);
        range.setDuration(defaultDurationFor3DType);
        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(mediaFilePath);
        // A file that can't be probed keeps the default, for example 3.0 when called through
        // getDefaultTimeRange.
        if (avFileInfo == null) return range;

        if (avFileInfo.getAVFileType() == 0) {
            range.setDuration(avFileInfo.getDuration());
        }
        return range;
    }
}
