/*
 * Draws the text through a center-split shader installed by prepare, on an output twice as wide as
 * the input and equally high.
 */
package com.aldatro.video.b.motion;

import android.util.Size;

import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;

import java.util.Collections;

public class WideTemplate extends BaseEffect {

    @Override
    protected Size outputSize(Input input) {
        return new Size(input.size.getWidth() * 2, input.size.getHeight());
    }

    @Override
    public void prepare() {
        composition = new RemoteShaderEffect(Collections.emptyList(), ShaderSources.Companion.getCenterSplitSource());
        composition.initBuffer();
    }

}
