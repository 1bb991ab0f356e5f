/*
 * Builds a Meishe timeline sized to the template's output size and fills it by running the
 * editor's build steps in a fixed order. createTimeline sets up the resolution, timebase, audio
 * format and a single video track, then calls buildTimeline. Each step runs in its own try block,
 * so an exception is logged and the remaining steps still run.
 */
package com.aldatro.video.ui.template.timeline;

import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.DimensionUtils;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsVideoResolution;

/**
 * TemplateTimelineBuilder 类
 *
 * 该类负责创建和配置时间线，是基于TemplateTimelineEditor的扩展，用于构建视频编辑的时间线。
 */
public class TemplateTimelineBuilder extends TemplateTimelineEditor {

    public TemplateTimelineBuilder(JFTBaseActivity jFTBaseActivity, TemplateMediaAssetsComposition templateMediaAssetsComposition, NvsLiveWindowExt nvsLiveWindowExt, RelativeLayout relativeLayout, Size size) {
        super(jFTBaseActivity, templateMediaAssetsComposition, nvsLiveWindowExt, relativeLayout, size);
    }

    /**
     * 创建时间线
     */
    public void createTimeline() {
        // storageLimit is the screen width in pixels converted into timeline time.
        storageLimit = DimensionUtils.pixelsToTime(DimensionUtils.getScreenWidth(this.activity), this.activity);
        timelineResolution = new NvsVideoResolution();
        this.timelineResolution.imageWidth = getSize().getWidth();
        this.timelineResolution.imageHeight = getSize().getHeight();
        // Square pixels, a 30/1 timebase, and 44100 Hz two-channel audio.
        this.timelineResolution.imagePAR = new NvsRational(1, 1);
        NvsRational timebase = new NvsRational(30, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        this.timeline = this.streamingContext.createTimeline(this.timelineResolution, timebase, audioResolution);
        // The video track must exist before buildTimeline, which returns early without it.
        this.videoTrack = this.timeline.appendVideoTrack();
        buildTimeline();
    }

    @Override
    public TemplateTimelineEditor buildTimeline() {
        // Without a video track nothing is built, and this editor is returned unchanged.
        if (this.videoTrack == null) {
            return this;
        }
        // Steps run in this sequence. An exception in one is logged and does not stop the later
        // ones, so a partly built timeline can still be returned.
        try {
            buildAssetTracks();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyAssetTransforms();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyMasks();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyAnimations();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyBackground();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyTrackEffects();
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
            applyVideoEffects();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            addTextEffects();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyTransitions();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            addProgressFx();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            addWatermarks();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        // Returns itself, so createTimeline-style callers can chain further calls.
        return this;
    }
}
