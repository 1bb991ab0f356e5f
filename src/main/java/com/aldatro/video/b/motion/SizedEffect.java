/*
 * Zoom blur shader effect with no extra textures that renders into an output 1.5 times the input
 * size in each dimension, truncated to whole pixels; for example 101 by 200 becomes 151 by 300.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.Effect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;

public class SizedEffect extends BaseEffect {

    @Override
    protected Size outputSize(Effect.Input input) {
        return new Size((int) (input.size.getWidth() * 1.5), (int) (input.size.getHeight() * 1.5));
    }

    @Override
    public void prepare() {
        String fullShader = ShaderSources.Companion.getZoomBlurSource();
        composition = new RemoteShaderEffect(Collections.emptyList(), fullShader);
        composition.init();
    }
}
