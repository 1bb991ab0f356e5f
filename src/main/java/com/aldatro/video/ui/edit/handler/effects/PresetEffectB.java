/*
 * Shader filter that adds no uniforms of its own and runs the zoom-in shader from
 * ZoomTransitionShaders.
 */
package com.aldatro.video.ui.edit.handler.effects;

import com.aldatro.video.ui.edit.imagefix.ZoomTransitionShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;

public class PresetEffectB extends ShaderFilter {
    public PresetEffectB() {
        super(ZoomTransitionShaders.Companion.getZoomInShader());
    }
}
