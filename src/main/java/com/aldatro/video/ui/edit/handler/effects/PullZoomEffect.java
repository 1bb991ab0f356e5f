package com.aldatro.video.ui.edit.handler.effects;

import com.aldatro.video.ui.edit.imagefix.ZoomTransitionShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;

public class PullZoomEffect extends ShaderFilter {
    /**
     * Zoom-out preset that adds no uniforms of its own.
     */
    public PullZoomEffect() {
        super(ZoomTransitionShaders.Companion.getZoomOutShader());
    }
}
