/*
 * Shader filter that adds no uniforms of its own and runs the zoom-out shader from
 * ZoomTransitionShaders.
 */
package com.aldatro.video.ui.edit.handler.effects;

import com.aldatro.video.ui.edit.imagefix.ZoomTransitionShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;

public class PresetEffectA extends ShaderFilter {
    public PresetEffectA() {
        super(ZoomTransitionShaders.Companion.getZoomOutShader());
    }
}
