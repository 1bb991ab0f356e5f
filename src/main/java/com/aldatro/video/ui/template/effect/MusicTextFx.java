package com.aldatro.video.ui.template.effect;

import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.meicam.sdk.NvsCustomVideoFx;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyric lines of a music track: each frame shows the line whose time range (timeline time)
 * holds the frame, drawn like any text layer, and the frame unchanged between lines.
 */
public class MusicTextFx implements NvsCustomVideoFx.Renderer {
    private final List<VideoTextEntity> lines = new ArrayList<>();
    private final List<PagTextEffect> renderers = new ArrayList<>();
    private final PassthroughRenderer passthrough = new PassthroughRenderer();

    public MusicTextFx(TemplateMediaAssetsComposition composition, MediaAssetsComposition.AttachedMusic music) {
        if (music.musicText != null) {
            for (VideoTextEntity line : music.musicText.videoTextEntities) {
                lines.add(line);
                renderers.add(new PagTextEffect(composition, line));
            }
        }
    }

    @Override
    public void onInit() {
        passthrough.onInit();
        for (PagTextEffect renderer : renderers) {
            renderer.onInit();
        }
    }

    @Override
    public void onCleanup() {
        passthrough.onCleanup();
        for (PagTextEffect renderer : renderers) {
            renderer.onCleanup();
        }
    }

    @Override
    public void onPreloadResources() {
        passthrough.onPreloadResources();
        for (PagTextEffect renderer : renderers) {
            renderer.onPreloadResources();
        }
    }

    /** The index of the line shown at time (µs), or -1. */
    int lineAt(long time) {
        for (int i = 0; i < lines.size(); i++) {
            TimeRange range = lines.get(i).getTimeRange();
            if (time >= range.getStartTimeL() && time < range.getEndTimeL()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context) {
        int index = lineAt(context.effectTime);
        if (index < 0) {
            passthrough.onRender(context);
            return;
        }
        // The line renderer counts its time from the line's own start, like a text layer's fx.
        TimeRange range = lines.get(index).getTimeRange();
        NvsCustomVideoFx.RenderContext lineContext = new NvsCustomVideoFx.RenderContext();
        lineContext.inputVideoFrame = context.inputVideoFrame;
        lineContext.outputVideoFrame = context.outputVideoFrame;
        lineContext.effectTime = context.effectTime;
        lineContext.effectStartTime = range.getStartTimeL();
        lineContext.effectEndTime = range.getEndTimeL();
        renderers.get(index).onRender(lineContext);
    }
}
