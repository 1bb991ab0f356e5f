package com.aldatro.video.ui.template.effect;

import com.aldatro.video.model.EffectConfigBean;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * A remote effect's PAG animation over the effect's range. It runs at its own speed: for the
 * config's duration (seconds) when set, else for the file's length. With loop it repeats; else
 * after its end it stays on the last frame when stayLatestFrame is set and disappears otherwise.
 */
public class PagOverlayFx extends PagOverlayBase {
    private final EffectConfigBean config;

    public PagOverlayFx(VideoEffects effect, String pagPath, EffectConfigBean config) {
        super(pagPath);
        this.config = config;
    }

    @Override
    double progressAt(NvsCustomVideoFx.RenderContext context) {
        long length = config != null && config.duration > 0 ? (long) (config.duration * 1000000L) : pag.fileDuration();
        if (length <= 0) {
            return -1;
        }
        long elapsed = Math.max(0, context.effectTime - context.effectStartTime);
        if (config != null && config.loop) {
            return (elapsed % length) / (double) length;
        }
        if (elapsed > length) {
            return config != null && config.stayLatestFrame ? 1 : -1;
        }
        return elapsed / (double) length;
    }
}
