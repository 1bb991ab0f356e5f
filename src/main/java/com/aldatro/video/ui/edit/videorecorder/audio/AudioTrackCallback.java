package com.aldatro.video.ui.edit.videorecorder.audio;

import android.widget.RelativeLayout;

import com.aldatro.video.ui.edit.handler.canvas.AbstractPlaybackHandler;

/**
 * 音频录制界面的回调接口
 */
public interface AudioTrackCallback extends AbstractPlaybackHandler.PlaybackView {
    /**
     * The layout that holds the record, volume and export panels.
     */
    RelativeLayout getEditParent();

    /**
     * Receives -1 for idle, or 0, 1 and 2 from toggleRecord.
     */
    void setRecordState(int recordState);
}
