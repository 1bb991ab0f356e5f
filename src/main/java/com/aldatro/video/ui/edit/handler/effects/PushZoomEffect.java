package com.aldatro.video.ui.edit.handler.effects;

import com.aldatro.video.ui.edit.imagefix.ZoomTransitionShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;

public class PushZoomEffect extends ShaderFilter {
    /**
     * Zoom-in preset that adds no uniforms of its own.
     */
    public PushZoomEffect() {
        super(ZoomTransitionShaders.Companion.getZoomInShader());
    }
}
