/*
 * Shader effect that compiles the vertical wipe source with no extra textures; drawing and timing
 * come from BaseEffect.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;

public class FlashEffect extends BaseEffect{
    @Override
    public void prepare() {
        String fullShader = ShaderSources.Companion.getVerticalWipeSource();
        composition = new RemoteShaderEffect(Collections.emptyList(), fullShader);
        composition.init();
    }
}
