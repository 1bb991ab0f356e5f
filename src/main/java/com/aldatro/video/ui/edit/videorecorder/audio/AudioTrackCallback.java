package com.aldatro.video.ui.edit.videorecorder.audio;

import com.aldatro.video.ui.edit.handler.HandlerHost;

/**
 * 音频录制界面的回调接口
 */
public interface AudioTrackCallback extends HandlerHost.TimelineViewHost {
    /**
     * Receives -1 for idle, or 0, 1 and 2 from toggleRecord.
     */
    void setRecordState(int recordState);
}
